package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;

/**
 * Base class for Command objects that deal with report objects.
 */
public abstract class TargetedCommand extends ReportCommand
{
    /**
     * Command's target.
     */
    protected BookmarkReference target = new BookmarkReference();

    /**
     * Copy of the hyperlink format info associated with the report object targeted at the time of command issuance.
     * @see #getTarget()
     */
    protected ObjectFormat2 hyperlink;


    /**
     * _target must be non-null, because its hyperlink is read directly below.
     */
    protected TargetedCommand(ReportDocument document, String name, ReportObject _target)
    {
        super(document, name);
        // The target is held as a bookmark reference and resolved on each getTarget call, so it
        // can resolve to null once the object is gone.
        target = createBookmarkReference(_target);

        //Save the hyperlink format info associated with the target if there is one
        ObjectFormat2 of = _target.getHyperlink();
        if (of != null)
        {
            // The hyperlink is copied, so later edits to the object's hyperlink do not change the
            // format saved at issuance.
            hyperlink = new ObjectFormat2(of);
        }
        else
        {
            hyperlink = null;
        }
    } // TargetedCommand


    protected ReportObject getTarget()
    {
        // May return null; validateTarget turns that into a CommandException.
        return resolveTarget(target);
    }


    protected void setTarget(ReportObject newTarget)
    {
        CommonUtil.Assert.check(newTarget != null);
        this.target = createBookmarkReference(newTarget);
    }


    protected void clearTarget()
    {
        // After this call, getTarget resolves a null reference and the saved hyperlink is dropped.
        this.target = null;
        this.hyperlink = null;
    }


    /**
     * Verify if the command can be applied against a target with values
     * received in the constructor
     * @throws com.dranetor.reports.common.CommandException This exception encapsulates the error information.
     */
    public void validateTarget() throws com.dranetor.reports.common.ReportException // subclasses throw CommandException or InvalidArgumentException
    {
        if (getTarget() == null)
        {
            throw new com.dranetor.reports.common.CommandException(ReportDefinitionResources.getFactory(),
                "TargetObjectDoesNotExist");
        }
    }

    /**
     * This is a set-and-forget setter to assign the specified hyperlink to the targeted object.
     *
     * @param format an {@link ObjectFormat2} containing the format information for the hyperlink on the object. This
     * parameter may be null to remove the hyperlink from the object, except for hyperlinks of type
     * {@link ReportObjectProperties.HyperlinkType#drilldown} and {@link ReportObjectProperties.HyperlinkType#reportObject},
     * which are kept.
     */
    public void setHyperlink(final ObjectFormat2 format)
    {
        ReportObject ro = getTarget();
        if (format == null)
        {
            // A null format means remove the hyperlink, but drilldown and reportObject links are
            // left in place.
            ReportObjectProperties.HyperlinkType linkType = ro.getObjectProperties().getHyperlinkType();

            //drilldown and report object hyperlinks are kept
            if ((linkType != ReportObjectProperties.HyperlinkType.drilldown) && (linkType != ReportObjectProperties.HyperlinkType.reportObject))
            {
                ro.setHyperlink(null);
            }
        }
        else
        {
            // This is an identity check only. An equal but distinct format is still copied and
            // set.
            if (ro.getHyperlink() == format)
            {
                return; //same hyperlinks, no work necessary
            }

            // The format is copied so the caller's later changes do not reach the report object.
            ro.setHyperlink(new ObjectFormat2(format));
        }
    }

    /** The paragraph checks of the commands on a text object's paragraphs. */
    static final class ParagraphHelper
    {
        private ParagraphHelper()
        {
        }

        static void validateParagraphIndex(int paragraphIndex, TextObject2 textObject) throws com.dranetor.reports.common.InvalidArgumentException
        {
            Validator.checkParagraphIndex(paragraphIndex, textObject);
        }
    }
}
