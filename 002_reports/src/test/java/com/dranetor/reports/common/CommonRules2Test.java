/*
 * Checks several common helpers: which group conditions apply to which field types,
 * case-insensitive lookup by name in a field set, the rule for object names, the path from a
 * quantized image to PNG bytes, and how image scaling fits a cropped image into a shown size. Each
 * test builds small inputs and asserts the exact outcome.
 */
package com.dranetor.reports.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.collections.FieldSet;
import com.dranetor.reports.common.collections.NamedElement;
import com.dranetor.reports.common.enums.GroupCondition;
import com.dranetor.reports.common.imaging.ColorQuantizer;
import com.dranetor.reports.common.imaging.ImageEncoder;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

import org.junit.Test;

public class CommonRules2Test {
    @Test
    public void groupConditionsDependOnTheFieldType() {
        // The codes 11, 8 and 1 are passed as they stand, and the check answers for the pair of
        // code and field type.
        assertTrue(GroupCondition.isApplicable(11, FormulaValueType.fromValueType(ValueType.DATE_TIME)));
        assertFalse(GroupCondition.isApplicable(8, FormulaValueType.fromValueType(ValueType.DATE)));
        assertFalse(GroupCondition.isApplicable(1, FormulaValueType.fromValueType(ValueType.NUMBER)));
    }

    @Test
    public void fieldSetFindsNamesIgnoringCase() {
        NamedElement orders = new NamedElement() {
            public String getName() {
                return "Orders";
            }
        };
        FieldSet set = new FieldSet();
        // A plain string sits in the set beside the named element, and the lookup must pass over
        // it without failing.
        set.add("no name");
        set.add(orders);
        // The element is named Orders, so an all-caps query still finds that same instance, while
        // an absent name gives null.
        assertSame(orders, set.findByName("ORDERS"));
        assertNull(set.findByName("Customers"));
    }

    @Test
    public void objectNamesAreALetterThenLettersAndDigits() {
        assertTrue(NameValidator.isValidName("Text12"));
        assertFalse(NameValidator.isValidName("1Text"));
        // An underscore is refused, just as a leading digit is.
        assertFalse(NameValidator.isValidName("Text_1"));
    }

    @Test
    public void thumbnailPipelineGivesAPngOfTheQuantizedImage() throws Exception {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xff0000);
        image.setRGB(1, 0, 0x0000ff);
        ColorQuantizer quantizer = new ColorQuantizer(8);
        quantizer.setImage(image);
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        quantizer.write(bmp);
        ImageEncoder encoder = new ImageEncoder();
        encoder.setData(bmp.toByteArray());
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(encoder.encode()));
        // The mask drops the alpha byte, so only the red and blue of the two pixels are compared.
        assertEquals(0xff0000, png.getRGB(0, 0) & 0xffffff);
        assertEquals(0x0000ff, png.getRGB(1, 0) & 0xffffff);
    }

    @Test
    public void imageScalingFitsTheCroppedImageIntoTheShownSize() {
        ImageScaling scaling = new ImageScaling(new ImageScaling.Margins(100, 0, 100, 0), new TwipSize(1000, 500), new TwipSize(800, 500))
                .fitTo(new TwipSize(600, 1000), new TwipSize(800, 500));
        // A 100 by 100 size comes out 200 wide and 50 high, so the two axes scale by different
        // factors.
        TwipSize scaled = scaling.scale(new TwipSize(100, 100));
        assertEquals(200, scaled.cx);
        assertEquals(50, scaled.cy);
    }
}
