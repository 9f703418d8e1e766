package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.InvalidArgumentException;

/**
 * Argument checks the text commands run before they change a text object.
 */
public class Validator
{
    /**
     * The paragraph index must name one of the text object's paragraphs (0 .. count - 1); a text
     * object without paragraphs accepts none.
     */
    public static void checkParagraphIndex(int paragraphIndex, TextObject2 textObject) throws InvalidArgumentException
    {
        if (paragraphIndex < 0 || paragraphIndex >= textObject.getParagraphs().getParagraphCount())
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParagraphIndex");
        }
    }

    /** A text range runs from a start position of 0 or more to an end position not before it. */
    public static void checkRange(int startPos, int endPos) throws InvalidArgumentException
    {
        if (startPos < 0 || endPos < startPos)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidTextRange");
        }
    }

    /** Character spacing is 0 or more. */
    public static void validateSpacing(int spacing) throws InvalidArgumentException
    {
        if (spacing < 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidCharacterSpacing");
        }
    }
}
