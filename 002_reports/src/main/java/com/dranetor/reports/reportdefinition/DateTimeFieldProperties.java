/*
 * Holds a date-time field's formatting as two keyed entries in the FormatProperties store: an
 * order and a separator. Each key can also carry a formula. The getters and setters convert
 * between the DateTimeOrder enum and its int code, and getPropertyType reports each key's kind.
 * There are two persistence paths. writeTo and readFrom nest the plain values in an inner block
 * and write the two formulas as factory elements inside an outer block. serialize and
 * serializeWith write and read the same four items flat, in the same order. equals and hashCode
 * look only at the plain values and ignore the formulas.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.enums.DateTimeOrder;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DateTimeFieldProperties extends FormatProperties
{
   public static final String dateTimeOrderKey = "dateTimeOrder";
   public static final String separatorKey = "separator";
   /**
    * Filled once by the static initializer at the end of the class and shared by every instance
    * through getPropertyNames.
    */
   public static final Set propertyNames = new HashSet();

   final Set getPropertyNames()
   {
      return propertyNames;
   }

   /**
    * Matches the exact key strings only, so any other key, including one that differs only in
    * case, gives INVALID. A null key throws NullPointerException from equals.
    */
   public PropertyKind getPropertyType( String key )
   {
      if ( key.equals( "separator" ) )
      {
         return PropertyKind.STRING;
      }
      if ( key.equals( "dateTimeOrder" ) )
      {
         return PropertyKind.INTEGER;
      }
      return PropertyKind.INVALID;
   }

   public DateTimeFieldProperties()
   {
      this( true );
   }

   /**
    * createEmpty passes its flag straight through here. With true, the order is set to date then
    * time and the separator to two spaces. With false, nothing is stored.
    */
   public DateTimeFieldProperties( boolean setDefaults )
   {
      if ( setDefaults )
      {
         this.setDateTimeOrder( DateTimeOrder.dateThenTime );
         this.setSeparator( "  " );
      }
   }

   public DateTimeFieldProperties( DateTimeFieldProperties other )
   {
      this.copyFrom( other );
   }

   public DateTimeOrder getDateTimeOrder()
   {
      // The order is stored as an int code and turned back into the enum by DateTimeOrder.fromInt,
      // so the stored value must be a code fromInt accepts.
      return DateTimeOrder.fromInt( this.getInt( "dateTimeOrder" ) );
   }

   void setDateTimeOrder( DateTimeOrder order )
   {
      this.setIntValue( "dateTimeOrder", order.value() );
   }

   public String getSeparator()
   {
      return this.getString( "separator" );
   }

   void setSeparator( String separator )
   {
      this.setString( "separator", separator );
   }

   public Formula getDateTimeOrderProperty()
   {
      // A property's formula sits under the same key as its plain value but is read and written
      // separately, through getFormula and setFormula.
      return this.getFormula( "dateTimeOrder" );
   }

   void setDateTimeOrderProperty( Formula orderFormula )
   {
      this.setFormula( "dateTimeOrder", orderFormula );
   }

   public Formula getSeparatorProperty()
   {
      return this.getFormula( "separator" );
   }

   void setSeparatorProperty( Formula separatorFormula )
   {
      this.setFormula( "separator", separatorFormula );
   }

   public DateTimeFieldProperties applyTo( CellRange range ) throws FieldException
   {
      // Returns the result of withSubstitutions for the given range, cast to this class.
      return (DateTimeFieldProperties) this.withSubstitutions( range );
   }

   FormatProperties createEmpty( boolean setDefaults )
   {
      return new DateTimeFieldProperties( setDefaults );
   }

   void assignFrom( FormatProperties properties )
   {
   }

   /**
    * Writes an outer block containing an inner block with the order code and separator, then the
    * two formulas through the report's factory. readFrom must read them back in exactly this
    * order.
    */
   void writeTo( ObjectWriter writer, ReportDefinition definition ) throws ReportException, SerializationException
   {
      writer.writeBlockStart( 245, 1792, 2 );
      writer.writeBlockStart( 244, 1792, 1 );
      this.writeOrderAndSeparator( writer );
      writer.writeBlockEnd();
      ReportObjectFactory f = (ReportObjectFactory) definition.getFormatProperties();
      f.writeElement( this.getDateTimeOrderProperty(), writer );
      f.writeElement( this.getSeparatorProperty(), writer );
      writer.writeBlockEnd();
   }

   private void writeOrderAndSeparator( ObjectWriter writer ) throws ReportException, SerializationException
   {
      writer.writeInt( this.getDateTimeOrder().value() );
      writer.writeString( this.getSeparator() );
   }

   void serialize( ObjectWriter writer ) throws ReportException, SerializationException
   {
      // Flat form with no block markers; serializeWith reads the same order, separator and two
      // formulas in the same sequence.
      this.writeOrderAndSeparator( writer );
      DataFormula.writeFormula( writer, this.getDateTimeOrderProperty() );
      DataFormula.writeFormula( writer, this.getSeparatorProperty() );
   }

   void readFrom( RecordReader reader, ReportDefinition definition ) throws ReportException, SerializationException
   {
      // The nesting must match writeTo: the inner block holding the plain values is closed before
      // either formula is read.
      reader.readBlockStart( 245, 1792, 101 );
      reader.readBlockStart( 244, 1792, 101 );
      this.setDateTimeOrder( DateTimeOrder.fromInt( reader.readInt() ) );
      this.setSeparator( reader.readString() );
      reader.readBlockEnd();
      ReportObjectFactory factory = (ReportObjectFactory) definition.getFormatProperties();
      Formula formula = null;
      // Each formula is stored first and then tagged with its chart format key; a null element
      // leaves that property without a formula and untagged.
      formula = (Formula) factory.readElement( reader );
      this.setDateTimeOrderProperty( formula );
      if ( formula != null )
      {
         formula.applyChartFormat( ChartFormatKeys.DATE_TIME_ORDER );
      }
      formula = (Formula) factory.readElement( reader );
      this.setSeparatorProperty( formula );
      if ( formula != null )
      {
         formula.applyChartFormat( ChartFormatKeys.DATE_TIME_SEPARATOR );
      }
      reader.readBlockEnd();
   }

   private void readOrderAndSeparator( RecordReader reader ) throws ReportException, SerializationException
   {
      this.setDateTimeOrder( DateTimeOrder.fromInt( reader.readInt() ) );
      this.setSeparator( reader.readString() );
   }

   void serializeWith( RecordReader reader, ReadContext readContext ) throws ReportException, SerializationException
   {
      this.readOrderAndSeparator( reader );
      this.setDateTimeOrderProperty( (Formula) DataFormula.readFormula( reader, readContext, null ) );
      this.setSeparatorProperty( (Formula) DataFormula.readFormula( reader, readContext, null ) );
   }

   public boolean equals( Object obj )
   {
      if ( obj == this )
      {
         return true;
      }
      if ( obj == null || this.getClass() != obj.getClass() )
      {
         return false;
      }
      DateTimeFieldProperties dtfp = (DateTimeFieldProperties) obj;
      boolean objFlag = true;
      // Enum constants compare by identity. Formulas are not compared, so two objects that differ
      // only in their formulas are equal.
      objFlag &= this.getDateTimeOrder() == dtfp.getDateTimeOrder();
      objFlag &= Objects.equals( this.getSeparator(), dtfp.getSeparator() );
      return objFlag;
   }

   public int hashCode()
   {
      int objCode = 17;
      // Combines the same two values that equals compares, so equal objects give equal hash codes.
      objCode = 37 * objCode + this.getDateTimeOrder().hashCode();
      objCode = 37 * objCode + this.getSeparator().hashCode();
      return objCode;
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer( "DateTimeFieldProperties [" );
      buf.append( "dateTimeOrder=" ).append( this.getDateTimeOrder() ).append( ", " );
      buf.append( "separator=" ).append( this.getSeparator() ).append( "]" );
      return buf.toString();
   }

   /**
    * Runs once at class load and registers both keys, so getPropertyNames lists exactly these two.
    */
   static
   {
      propertyNames.add( "dateTimeOrder" );
      propertyNames.add( "separator" );
   }

    // The names callers use for the members above.

   public String getDateTimeSeparator()
   {
      return getSeparator();
   }
}
