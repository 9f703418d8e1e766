package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.CommonUtil.Assert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts on {@link MoveObjectCommand} to make it text aware.
 *
 */
public class MoveTextObjectCommand extends MoveObjectCommand {

    /*
     * true - means an actual move occured and the locations of area and
     * area objects had been updated
     */
    private boolean changed = false;

    /**
     * Built by prepare only when the text holds summary fields and the object changes layout;
     * otherwise it stays null.
     */
    private ReportCommand summaryFieldCommand;

    /**
     * Built by prepare only when the text holds group name fields and the object changes layout;
     * otherwise it stays null.
     */
    private ReportCommand groupNameCommand;





    /**
     * Creates a new instance of <code>MoveTextObjectCommand</code>.
     *
     * @param document the ReportDocument
     * @param moveObject the object that should be moved
     * @param destinationArea the ReportSection where the object is to be moved to
     * @param borderDefaults
     * @return a new <code>MoveTextObjectCommand</code>.
     * @throws InvalidArgumentException if invalid arguments are passed in.
     */
    public static MoveObjectCommand create(ReportDocument document,
                                           TextObject2 moveObject,
                                           ReportSection destinationArea,
                                           BorderDefaults borderDefaults) throws InvalidArgumentException {
        // All four arguments are required; any null is rejected before construction.
        if ((document == null) ||
            (moveObject == null) ||
            (destinationArea == null) ||
            (borderDefaults == null)) {
            throw new InvalidArgumentException();
        }
        MoveObjectCommand command = new MoveTextObjectCommand(document, moveObject, destinationArea, borderDefaults);
        // The target is validated before the command is handed out.
        command.validateTarget();
        return command;
    }







    /**
     * Creates a new instance of <code>MoveTextObjectCommand</code>.
     *
     * @param document
     * @param moveObject
     * @param destinationArea
     * @param borderDefaults
     */
    private MoveTextObjectCommand(ReportDocument document,
                                  TextObject2 moveObject,
                                  ReportSection destinationArea,
                                  BorderDefaults borderDefaults) {
        super("MoveTextObjectCommand",
              document,
              moveObject,
              destinationArea,
              borderDefaults);
        // Both nested commands stay null until prepare decides they are needed.
        this.summaryFieldCommand = null;
        this.groupNameCommand = null;
    }





    /**
     * Prepares this command to be executed.
     */
    protected void prepare() throws CrystalException {
        super.prepare();

        // Get the destination area.
        ReportSection sectionTo = this.sectionAt(this.sectionIndex);

        // Get the text object in question.
        TextObject2 textObject = (TextObject2) this.getTarget();

        // Get the source area.
        SectionLayout sectionFromLayout = textObject.getSection().getLayout();

        // Get section layout
        SectionLayout sectionToLayout = sectionTo.getLayout();
        Assert.check(sectionFromLayout != null && sectionToLayout != null);
        // A move within the same layout changes no group level. No nested commands are built and
        // changed stays false.
        if (sectionFromLayout == sectionToLayout) {
            return;
        }

        // Collect the field references.
        Set references = new HashSet();
        // References are collected into a set, so each field definition is examined once.
        textObject.collectReferences(references);

        // look for summary and group name field references;
        boolean foundSummaryField = false;
        boolean foundGroupNameField = false;
        Iterator iterator = references.iterator();
        while (iterator.hasNext()) {
            FieldDefinition2 fieldDef = (FieldDefinition2) iterator.next();
            // A field that reports both kinds counts only as a summary field, because of the
            // else-if.
            if (fieldDef.isSummaryField()) {
                foundSummaryField = true;
            }
            else if (fieldDef.isGroupNameField()) {
                foundGroupNameField = true;
            }
        }

        // The changed flag tells apply and revert that an actual move is in progress.

        if (foundSummaryField) {
            // This check runs before changed is set or any command is built, so a rejected move
            // leaves this command untouched.
            if (sectionTo.isHeaderOrFooter()) {
                // summary fields may not be moved into this area
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                            "InvalidTargetAreaForSummaryField");
            }

            changed = true;

            // If we found summary fields, prepare a command to handle them.
            this.summaryFieldCommand = MoveTextObjectCommand.MoveEmbeddedPercentageSummaryCommand.create(this.getDocument(),
                                                                                                   textObject,
                                                                                                   sectionFromLayout.getGroupLevel(),
                                                                                                   sectionToLayout.getGroupLevel());
            // Its create rejects negative group levels. Its prepare records the percentages that
            // apply and revert will set.
            this.summaryFieldCommand.prepare();
        }

        // MoveEmbeddedGroupNameCommand.create rejects levels below 1, so both the source and the
        // destination layout must have a group level of at least 1.
        if (foundGroupNameField) {
            // Group name fields may only be moved into a group area.
            if (!(sectionTo.getLayout() instanceof SectionLayout.GroupAreaPair)) {
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                            "InvalidTargetAreaForGroupNameField");
            }

            changed = true;

            this.groupNameCommand = MoveEmbeddedGroupNameCommand.create(this.getDocument(),
                                                                        textObject,
                                                                        sectionFromLayout.getGroupLevel(),
                                                                        sectionToLayout.getGroupLevel());
            // Checks that every group name field in the text belongs to the source group.
            this.groupNameCommand.prepare();
        }
    }





    /**
     * Formats the object for the new area. This entails
     * any summary field properties and moving the object
     * to the new area.
     */
    protected void apply() throws CrystalException {
        // Apply any summary field changes.
        if (this.summaryFieldCommand != null) {
            // Nested changes are applied before the base move and reverted after the base revert,
            // so undo runs in the reverse order of apply.
            this.summaryFieldCommand.apply();
        }

        // do same thing for group name field
        if (this.groupNameCommand != null) {
            this.groupNameCommand.apply();
        }

        // Do the actual move.
        super.apply();

        // Notify the display that it may have to move the target if the display order has changed.
        if (changed) {
            // A refresh happens only when prepare found summary or group name fields to move.
            ReportDefinition definition = this.getDefinition();
            definition.refreshDisplay();
        }
    }





    /**
     * Formats the object for the previous area. This entails
     * any summary field properties and moving the object
     * to the previous area.
     */
    protected void revert() throws CrystalException {
        // Do the actual "de-move".
        super.revert();

        // Revert any summary field changes.
        if (this.summaryFieldCommand != null) {
            this.summaryFieldCommand.revert();
        }

        // revert group name field changes.
        if (this.groupNameCommand != null) {
            this.groupNameCommand.revert();
        }

        // Notify the display that it may have to move the target if the display order has changed.
        if (changed) {
            ReportDefinition definition = this.getDefinition();
            definition.refreshDisplay();
        }
    }





    /**
     * Used to clean up any loose ends.
     */
    protected void clearTarget() {
        // Nested commands are cleared and dropped, so a later apply or revert skips them. The base
        // class is cleared last.
        if (this.summaryFieldCommand != null) {
            this.summaryFieldCommand.clearTarget();
            this.summaryFieldCommand = null;
        }
        if (this.groupNameCommand != null) {
            this.groupNameCommand.clearTarget();
            this.groupNameCommand = null;
        }
        // let super class clear the target as well.
        super.clearTarget();
    }





    /*-------------------------------------------------------------------------------
     -------- Utility classes for MoveTextObjectCommand
     ----------------------------------------------------------------------------------*/

    /**
     * Implements a command to move embedded summary fields. Note that
     * it is up to the caller to make sure there really *are* summary
     * fields to move before creating a command of this type.
     */
    static class MoveEmbeddedPercentageSummaryCommand extends TargetedCommand {

        /** Old location (section) index of targeted text object. */
        private int oldIndex;

        /** New location (section) index of targeted text object. */
        private int newIndex;

        /** Original values of the percentages, before any action is taken. */
        private int[] originalPercentages;

        /** Percentages to use after the move. */
        private int[] clampedPercentages;






        /**
         * Creates a new instance of <code>MoveEmbeddedPercentageSummaryCommand</code>.
         * @param document the ReportDocument
         * @param targetObject the object being moved
         * @param from the start section
         * @param to the end section
         * @return a new <code>MoveEmbeddedPercentageSummaryCommand</code>.
         * @throws InvalidArgumentException if invalid arguments are passed in.
         */
        static ReportCommand create(ReportDocument document,
                                    TextObject2 targetObject,
                                     int from,
                                     int to) throws InvalidArgumentException {

            // Levels are section layout indexes; negative values are rejected.
            if ((document == null) ||
                (targetObject == null) ||
                (from < 0) ||
                (to < 0)) {
                throw new InvalidArgumentException();
            }
            TargetedCommand command =
                    new MoveEmbeddedPercentageSummaryCommand(document, targetObject, from, to);
            command.validateTarget();
            return command;
        }







        /**
         * Creates a new instance of <code>MoveEmbeddedPercentageSummaryCommand</code>.
         * @param document
         * @param targetObject
         * @param from
         * @param to
         */
        private MoveEmbeddedPercentageSummaryCommand(ReportDocument document,
                                                     TextObject2 targetObject,
                                                     int from,
                                                     int to) {
            super(document, "MoveEmbeddedPercentageSummaryCommand", targetObject);
            oldIndex = from;
            newIndex = to;
            this.originalPercentages = null;
            this.clampedPercentages = null;
        }





        /**
         * Returns <code>true</code>.
         */
        public boolean isUndoable() {
            return true;
        }





        /**
         * Records the percentage of each percentage summary field of the target
         * in '<code>originalPercentages</code>', and the value it gets after the move
         * (clamped to the destination section) in '<code>clampedPercentages</code>'.
         */
        protected void prepare() throws CrystalException  {
            // The target must be valid before its paragraphs are walked.
            validateTarget();


            // will keep track of any summary field (with percentage assigned) we find
            List oldPercentages = new ArrayList();
            // Both lists grow in step, one entry per percentage summary field, in paragraph and
            // element order. applyPercentages pairs the values with fields by that same order.
            List newPercentages = new ArrayList();
            FormattedText paras = ((TextObject2)getTarget()).getParagraphs();
            int numParas = paras.getParagraphCount();
            int numPercentSummaryFields = 0;
            // visit each field
            for (int i = 0; i < numParas; i ++) {
                Paragraph p = paras.getParagraph(i);
                int numElem = p.getElementCount();
                for (int j = 0; j < numElem; j++) {
                    ParagraphElement e = p.getElement(j);
                    if (e instanceof ReportAreaObject) {
                        // we got a field object
                        FieldDefinition2 field = ((ReportAreaObject)e).getFormatting();
                        if (field instanceof SummaryField2) {
                            SummaryField2 summary = (SummaryField2) field;
                            if (summary.isPercentage()) {
                                // only percentage summary fields are handled
                                Assert.check(summary.getDefaultLevel() == oldIndex);
                                // fetch its current percentage
                                int oldPercentage = summary.getPercentageIndex();
                                // save the old (pristine) percentage value
                                oldPercentages.add(new Integer(oldPercentage));
                                // determine the percentage for the summary field after the move
                                Assert.check(oldIndex >= oldPercentage);
                                // The percentage level is kept if it is already above the
                                // destination level, and otherwise clamped. With old level 3 and
                                // percentage 2: new level 3 keeps 2, and new level 2 gives 2 - 1 =
                                // 1.
                                int newPerc = oldPercentage;
                                if (newPerc >= newIndex) {
                                    // clamp to a level above the destination section
                                    newPerc = newIndex - 1;
                                }
                                // With new level 0 the clamp gives -1, which is raised to 0.
                                if (newPerc < 0) {
                                    newPerc = 0;
                                }
                                newPercentages.add(new Integer(newPerc));
                                numPercentSummaryFields++;
                            }
                        }
                    }
                }
            }
            // if no percent summary field were found, don't allow any further actions with this command
            if (numPercentSummaryFields == 0) {
                // With no percentage summary fields, both arrays stay null and apply and revert do
                // nothing.
                return;
            }
            // stash the percent values
            this.originalPercentages = new int[numPercentSummaryFields];
            this.clampedPercentages = new int[numPercentSummaryFields];
            for (int g = 0; g < numPercentSummaryFields; g++) {
                this.originalPercentages[g] = ((Integer)oldPercentages.get(g)).intValue();
                this.clampedPercentages[g] = ((Integer)newPercentages.get(g)).intValue();
            }
        }





        /**
         * Applies the clamped percentage values.
         */
        protected void apply() throws CrystalException {
            // Apply uses the destination level with the clamped values; revert uses the source
            // level with the original values.
            this.applyPercentages(this.newIndex, this.clampedPercentages);
        }





        /**
         * Restores the original percentage values. This is the exact
         * opposite of {@link #apply()}.
         */
        protected void revert() throws CrystalException {
            this.applyPercentages(this.oldIndex, this.originalPercentages);
        }





        /**
         * Applies percentage values to the percentage summary fields of the target.
         */
        private void applyPercentages(int locationIdx, int[] percentages) {
            // Tests the stored arrays rather than the percentages argument, so both apply and
            // revert stop here when prepare found nothing.
            if ((this.originalPercentages == null) || (this.clampedPercentages == null)) {
                // nothing to do
                return;
            }
            Assert.check(this.originalPercentages.length == this.clampedPercentages.length);
            ReportDefinition definition;
            definition = this.getDefinition();
            Assert.check(definition != null);
            ReadContext props = definition.getFormatProperties();
            Assert.check(props != null);
            // visit each field
            FormattedText paras = ((TextObject2)getTarget()).getParagraphs();
            int numParas = paras.getParagraphCount();
            int visitedPercentSummaryFields = 0;
            int numPercentSummaryFields = this.originalPercentages.length;
            // Values are matched to fields by visit order, so the text must hold the same
            // percentage summary fields, in the same order, as at prepare. The outer loop stops
            // once every recorded value has been used.
            for (int i = 0; (i < numParas) && (visitedPercentSummaryFields < numPercentSummaryFields); i ++) {
                Paragraph p = paras.getParagraph(i);
                int numElem = p.getElementCount();
                for (int j = 0; j < numElem; j++) {
                    ParagraphElement e = p.getElement(j);
                    if (e instanceof ReportAreaObject) {
                        // we got a field object
                        ReportAreaObject areaObj = (ReportAreaObject)e;
                        FieldDefinition2 field = areaObj.getFormatting();
                        if (field instanceof SummaryField2) {
                            // process it only if it is a percentage summary field
                            SummaryField2 summary = (SummaryField2) field;
                            // The replacement comes from the format properties for the layout at
                            // locationIdx. It keeps every attribute of the current summary except
                            // the percentage level.
                            if (summary.isPercentage()) {
                                // merge a field with the updated percentage into the target object
                                areaObj.mergeFormatting(props.getOrAddSummaryFieldForArea(definition.getSectionLayout(locationIdx),
                                                                                          summary.getSummarizedField(),
                                                                                          summary.getOperation(),
                                                                                          summary.getSecondarySummarizedField(),
                                                                                          summary.getOperationParameter(),
                                                                                          summary.getOrderType(),
                                                                                          percentages[visitedPercentSummaryFields],
                                                                                          summary.isPercentage()));
                                // keep track
                                visitedPercentSummaryFields++;
                            }
                        }
                    }
                }
            }
            // trigger redraw of target in case it moved in the display, because of the section change
            this.getDefinition().refreshDisplay();
        }
    }





    /**
     * Implements a command to move embedded group name fields.
     */
    static class MoveEmbeddedGroupNameCommand extends TargetedCommand {

        /** starts at 1. */
        private int fromIndex;

        /** starts at 1. */
        private int toIndex;





        /**
         * Creates a new instance of <code>MoveEmbeddedGroupNameCommand</code>.
         * @param document the ReportDocument
         * @param moveObject
         * @param from (group index plus one)
         * @param to (group index plus one)
         * @return a new <code>MoveEmbeddedGroupNameCommand</code>.
         * @throws InvalidArgumentException if invalid arguments are passed in.
         */
        static ReportCommand create(ReportDocument document,
                                    TextObject2 moveObject,
                                    int from,
                                    int to) throws InvalidArgumentException {

            // from and to are group index plus one, so values below 1 are rejected.
            if ((document == null) ||
                (moveObject == null) ||
                (from <= 0) ||
                (to <= 0)) {
                throw new InvalidArgumentException();
            }
            TargetedCommand command = 
                new MoveEmbeddedGroupNameCommand(document, moveObject, from, to);
            command.validateTarget();
            return command;
        }





        /**
         * Creates a new instance of <code>MoveEmbeddedGroupNameCommand</code>.
         * @param document
         * @param moveObject
         * @param from
         * @param to
         */
        private MoveEmbeddedGroupNameCommand(ReportDocument document,
                                             TextObject2 moveObject,
                                             int from, 
                                             int to) {
            super(document, "MoveEmbeddedGroupNameCommand", moveObject);
            this.fromIndex = from;
            this.toIndex = to;
        }





        /* Returns <code>true</code>. */
        public boolean isUndoable() {
            return true;
        }





        protected void prepare() throws CrystalException {
            validateTarget();
            FormattedText paras = ((TextObject2)getTarget()).getParagraphs();
            int numParas = paras.getParagraphCount();
            // visit each group name field
            for (int i = 0; i < numParas; i ++) {
                Paragraph p = paras.getParagraph(i);
                int numElem = p.getElementCount();
                for (int j = 0; j < numElem; j++) {
                    ParagraphElement e = p.getElement(j);
                    if (e instanceof ReportAreaObject) {
                        // we got a field object
                        FieldDefinition2 fieldDef = ((ReportAreaObject)e).getFormatting();
                        if (fieldDef instanceof GroupNameField2) {
                            // prepare records nothing; it only asserts that each group name field
                            // belongs to the source group.
                            Assert.check(((GroupNameField2)fieldDef).getGroupIndex() + 1 == this.fromIndex);
                        }
                    }
                }
            }
        }





        protected void apply() throws CrystalException {
            this.moveGroupNameField(this.toIndex);
        }





        protected void revert() throws CrystalException {
            this.moveGroupNameField(this.fromIndex);
        }





        private void moveGroupNameField(int groupIndexPlusOne) {
            ReportDefinition definition;
            definition = this.getDefinition();
            Assert.check(definition != null);
            ReadContext props = definition.getFormatProperties();
            Assert.check(props != null);
            // The value is passed straight to getSectionLayout and must resolve to a group area.
            SectionLayout sl = definition.getSectionLayout(groupIndexPlusOne);
            Assert.check((sl != null) && (sl instanceof SectionLayout.GroupAreaPair));
            // The single group name field of that group replaces every group name field in the
            // text.
            GroupNameField2 targetField = props.getGroupNameField((SectionLayout.GroupAreaPair)sl);
            Assert.check((targetField != null) && (targetField instanceof GroupNameField2));
            // visit each group name field
            FormattedText paras = ((TextObject2)getTarget()).getParagraphs();
            int numParas = paras.getParagraphCount();
            boolean gotField = false;
            for (int i = 0; i < numParas; i ++) {
                Paragraph p = paras.getParagraph(i);
                int numElem = p.getElementCount();
                for (int j = 0; j < numElem; j++) {
                    ParagraphElement e = p.getElement(j);
                    if (e instanceof ReportAreaObject) {
                        // we got a field object
                        ReportAreaObject areaObj = (ReportAreaObject)e;
                        FieldDefinition2 fieldDef = areaObj.getFormatting();
                        if (fieldDef instanceof GroupNameField2) {
                            gotField = true;
                            areaObj.mergeFormatting(targetField);
                        }
                    }
                }
            }
            // A refresh happens only when at least one group name field was replaced.
            if (gotField) {
                // trigger redraw of target in case it moved in the display, because of the section change
                this.getDefinition().refreshDisplay();
            }
        }
    }
}
