/*
 * Changes the left, right and first-line indents of a field object's string properties as an
 * undoable command. create rejects null inputs and targets that are neither field nor text
 * objects, and asserts that the target is not a text object. validateTarget then hands the three
 * indents to the applier. saveOldIndents, applyNewIndents and restoreOldIndents share
 * savedIndents: save fills it once, apply writes the new values, and restore writes the saved ones
 * back in the same order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.DocumentCommand;
import com.dranetor.reports.common.value.ValueType;

class ChangeIndentationCommand extends TargetedCommand
{
    private int leftIndent;
    private int rightIndent;
    private int firstLineIndent;
    /**
     * Holds three ints per saved object, in the order first-line, left, right. For a text object
     * there are three per paragraph, so with two paragraphs, paragraph 1 sits at entries 3 to 5.
     * It stays null for a field whose value is not STRING or TEXT.
     */
    private int[] savedIndents;

    public static UndoableCommand create(ReportDocument document, ReportObject target, int leftIndent, int rightIndent, int firstLineIndent) throws CommandException {
        if (document != null && target != null) {
            // Only field and text objects can carry indents here; anything else is a
            // CommandException, as are null arguments.
            if (!target.isFieldObject() && !target.isTextObject()) {
                throw new CommandException();
            } else {
                CommonUtil.Assert.check(!target.isTextObject(), "this command cannot deal with TextObject yet");
                TargetedCommand command = new ChangeIndentationCommand(document, target, leftIndent, rightIndent, firstLineIndent);
                command.validateTarget();
                return command;
            }
        } else {
            throw new CommandException();
        }
    }

    private ChangeIndentationCommand(ReportDocument document, ReportObject target, int leftIndent, int rightIndent, int firstLineIndent) {
        super(document, "ChangeIndentationCommand", target);
        this.leftIndent = leftIndent;
        this.rightIndent = rightIndent;
        this.firstLineIndent = firstLineIndent;
    }

    public boolean isReversible() {
        return true;
    }

    public void validateTarget() throws CommandException {
        super.validateTarget();
        // This is where the indents reach the target: after the base checks, the applier receives
        // the target and the three new values.
        ReportCommand2.applier.applyIndentation(this.getTarget(), this.leftIndent, this.rightIndent, this.firstLineIndent);
    }

    protected void saveOldIndents() throws CrystalException {
        ReportObject target = this.getTarget();
        // Saving twice on the same command trips this assertion, so one command holds one
        // snapshot.
        CommonUtil.Assert.check(this.savedIndents == null);
        StringFieldProperties properties;
        if (target.isFieldObject()) {
            FieldObject fieldObject = (FieldObject)target;
            ValueType valueType = fieldObject.getFieldDefinition().getValue();
            // Only string-valued fields get a snapshot; for other value types nothing is stored.
            if (valueType == ValueType.STRING || valueType == ValueType.TEXT) {
                this.savedIndents = new int[3];
                properties = fieldObject.getFormulaSet().getStringProperties();
                this.savedIndents[0] = properties.getFirstLineIndent();
                this.savedIndents[1] = properties.getLeftIndent();
                this.savedIndents[2] = properties.getRightIndent();
            }
        } else if (target.isTextObject()) {
            TextObject2 textObject = (TextObject2)target;
            int count = textObject.getParagraphs().getCount();
            this.savedIndents = new int[3 * count];
            int position = 0;

            for(int i = 0; i < count; ++i) {
                Paragraph paragraph = textObject.getParagraphs().getParagraph(i);
                this.savedIndents[position++] = paragraph.getIndentFirst();
                this.savedIndents[position++] = paragraph.getIndentLeft();
                this.savedIndents[position++] = paragraph.getIndentRight();
            }
        }

    }

    protected void applyNewIndents() throws CrystalException {
        ReportObject target = this.getTarget();
        if (target.isFieldObject()) {
            FieldObject fieldObject = (FieldObject)target;
            FieldProperties formulas = fieldObject.getFormulaSet();
            // The string properties are changed on the formula set, and the modified set is then
            // passed back to the field with setFormulas.
            StringFieldProperties properties = formulas.getStringProperties();
            properties.setFirstLineIndent(this.firstLineIndent);
            properties.setLeftIndent(this.leftIndent);
            properties.setRightIndent(this.rightIndent);
            fieldObject.setFormulas(formulas);
        } else if (target.isTextObject()) {
            CommonUtil.Assert.check(false);
            TextObject2 textObject = (TextObject2)target;
            int count = textObject.getParagraphs().getCount();

            for(int i = 0; i < count; ++i) {
                Paragraph paragraph = textObject.getParagraphs().getParagraph(i);
                paragraph.setIndentFirst(this.leftIndent);
                paragraph.setIndentLeft(this.rightIndent);
                paragraph.setIndentRight(this.firstLineIndent);
            }
        }

    }

    protected void restoreOldIndents() throws CrystalException {
        ReportObject target = this.getTarget();
        if (target.isFieldObject()) {
            FieldObject fieldObject = (FieldObject)target;
            FieldProperties formulas = fieldObject.getFormulaSet();
            StringFieldProperties properties = formulas.getStringProperties();
            // Reads the snapshot in the order saveOldIndents wrote it: entry 0 is first-line, 1 is
            // left and 2 is right. saveOldIndents must have run for this field first.
            properties.setFirstLineIndent(this.savedIndents[0]);
            properties.setLeftIndent(this.savedIndents[1]);
            properties.setRightIndent(this.savedIndents[2]);
            fieldObject.setFormulas(formulas);
        } else if (target.isTextObject()) {
            CommonUtil.Assert.check(false);
            TextObject2 textObject = (TextObject2)target;
            int count = textObject.getParagraphs().getCount();
            int position = 0;

            for(int i = 0; i < count; ++i) {
                Paragraph paragraph = textObject.getParagraphs().getParagraph(i);
                paragraph.setIndentFirst(this.savedIndents[position++]);
                paragraph.setIndentLeft(this.savedIndents[position++]);
                paragraph.setIndentRight(this.savedIndents[position++]);
            }
        }

    }
}
