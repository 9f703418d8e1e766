/*
 * Round-trips model objects through XMLObjectSerializer, and checks clone and the typed getters of
 * PropertyBag. The parameter helper builds a number parameter named Region holding one discrete
 * value, 5, which the tests save and load, clone or extend. With the null-exclusion and
 * identical-object options set, a null member is left out. An object put twice comes back as one
 * object, because the second copy is written as a reference to the first's ID and read back from
 * the objects read so far.
 */
package com.dranetor.sdk.occa.report.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

public class ModelSerializationTest {
	private static ParameterField parameter() {
		ParameterField field = new ParameterField();
		field.setName("Region");
		field.setType(FieldValueType.numberField);
		ParameterFieldDiscreteValue value = new ParameterFieldDiscreteValue();
		// This 5 sits at index 0 of the values; the decimal test adds its values at 1 and 2.
		value.setValue(Integer.valueOf(5));
		Values values = new Values();
		values.add(value);
		field.setCurrentValues(values);
		return field;
	}

	/** The save and load that writeExternal and readExternal do, with their options. */
	@Test
	public void xmlRoundTripKeepsContentAndSharedObjects() throws Exception {
		ParameterField field = parameter();
		PropertyBag bag = new PropertyBag();
		// The same field under two keys: the save writes it in full once and then as a RefID
		// element, and loading resolves that reference to the object read first.
		bag.put("Field", field);
		bag.put("Again", field);
		bag.putBooleanValue("isremotedoc", true);
		// Left out of the XML because null objects are excluded, so the loaded bag has no such
		// key.
		bag.put("Missing", null);

		XMLObjectSerializer serializer = new XMLObjectSerializer();
		serializer.getSaveOption().setExcludeNullObjects(true);
		serializer.getSaveOption().setSkipWritingIdenticalObject(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.save(bag, out);
		// A separate serializer reads, so its context starts with no objects and references
		// resolve only from IDs found in the stream.
		XMLObjectSerializer reader = new XMLObjectSerializer();
		PropertyBag loaded = (PropertyBag) reader.load(new ByteArrayInputStream(out.toByteArray()));

		assertTrue(loaded.getBooleanValue("isremotedoc"));
		assertFalse(loaded.containsKey("Missing"));
		ParameterField read = (ParameterField) loaded.get("Field");
		assertTrue(field.hasContent(read));
		assertSame(read, loaded.get("Again"));
		// The loaded field still builds its formula form from its name.
		assertEquals("{?Region}", read.getFormulaForm());
	}

	/** A currency amount and a database timestamp come back as the classes they were saved as. */
	@Test
	public void xmlRoundTripKeepsDecimalAndTimestampValues() throws Exception {
		ParameterField field = parameter();
		ParameterFieldDiscreteValue amount = new ParameterFieldDiscreteValue();
		amount.setValue(new BigDecimal("12.50"));
		field.getCurrentValues().add(amount);
		ParameterFieldDiscreteValue since = new ParameterFieldDiscreteValue();
		since.setValue(new Timestamp(1700000000000L));
		field.getCurrentValues().add(since);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Default options, so neither null exclusion nor identical-object references apply.
		new XMLObjectSerializer().save(field, out);
		ParameterField read = (ParameterField) new XMLObjectSerializer().load(new ByteArrayInputStream(out.toByteArray()));

		// Index 0 is the 5 from the parameter helper; the decimal keeps its scale, since
		// BigDecimal equals treats 12.50 and 12.5 as different.
		assertEquals(new BigDecimal("12.50"), ((ParameterFieldDiscreteValue) read.getCurrentValues().getValue(1)).getValue());
		assertEquals(new Timestamp(1700000000000L), ((ParameterFieldDiscreteValue) read.getCurrentValues().getValue(2)).getValue());
	}

	@Test
	public void deepCloneCopiesMembersShallowCloneSharesThem() {
		ParameterField field = parameter();
		// A deep clone gets its own current values, while a shallow clone shares the same Values
		// object.
		ParameterField deep = (ParameterField) field.clone(true);
		ParameterField shallow = (ParameterField) field.clone(false);
		assertNotSame(field.getCurrentValues(), deep.getCurrentValues());
		assertSame(field.getCurrentValues(), shallow.getCurrentValues());
		assertTrue(field.hasContent(deep));

		((ParameterFieldDiscreteValue) deep.getCurrentValues().getValue(0)).setValue(Integer.valueOf(6));
		// Changing the deep copy's value leaves the original at 5, so their contents differ; the
		// shallow clone still matches because it shares the values.
		assertFalse(field.hasContent(deep));
		assertTrue(field.hasContent(shallow));
	}

	@Test
	public void typedGettersReadValuesPutAsText() {
		PropertyBag bag = new PropertyBag();
		bag.put("openreadonly", "true");
		bag.put("FirstBaseLine", "12");
		// Values put as text are parsed by the typed getters; a missing key gives false for a
		// boolean and null for a string.
		assertTrue(bag.getBooleanValue("openreadonly"));
		assertEquals(12, bag.getIntValue("FirstBaseLine"));
		assertFalse(bag.getBooleanValue("isremotedoc"));
		assertEquals(null, bag.getStringValue("path"));
	}
}
