package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.FieldDefinition.FormulaType;
import com.dranetor.reports.common.ChangeBroadcaster;
import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaNameReplacer;
import com.dranetor.reports.reportdefinition.formulafunctions.rename.RenameHandlers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A formula field definition of a ReportDefinitionView, made of a conditional and a main formula.
 *
 */
public class FormulaFieldDefinition extends ChangeBroadcaster implements ReportElement
{
   /* owner of the Formula */
   private final ReportDefinitionView owner;

   /** Conditional formula */
   private ReportFormula cfFormula = null;

   /** Main formula */
   private ReportFormula mfFormula = null;

   /** Name of ReportFormulaFieldDefinition */
   private String name = "";

   /** Description of ReportFormulaFieldDefinition */
   private String description = "";

   /** Help text for ReportFormulaFieldDefinition */
   private String helpText = "";

   /** Is the ReportFormulaFieldDefinition enabled */
   private boolean enabled = false;

   /** What is the position of the ReportFormulaFieldDefinition */
   private int position = 0;

   /** Suffix for conditional formula */
   private static final String CF_SUFFIX = "_cf";

   /** Suffix for main formula */
   private static final String MF_SUFFIX = "_mf";

   /**
    * Constructor for FormulaFieldDefinition.
    *
    * @param owner
    */
   FormulaFieldDefinition(ReportDefinitionView owner)
   {
      // Private so that instances come only from create or read, both of which bind the owner
      // first.
      this.owner = owner;
   }

   /**
    * Create a new FormulaFieldDefinition associated to a ReportDefinitionView
    *
    * @param view
    * @param name
    * @param enabled
    * @param helpText
    * @param mfText
    * @param cfText
    * @return FormulaFieldDefinition - the new formula field definition
    */
   public static FormulaFieldDefinition create(ReportDefinitionView view, String name,
      boolean enabled, String helpText, String mfText, String cfText)
   {
      FormulaFieldDefinition ffd = new FormulaFieldDefinition(view);
      // The name starts as "", so the setName call inside update only stores the name. No formula
      // references are rewritten on creation.
      ffd.update(name, enabled, helpText, mfText, cfText);
      return ffd;
   }

   /**
    * Clear CF and MF formulas.
    */
   void resetFormulas()
   {
      // Both references go through their setters, so replaceReference handles each old formula.
      setMfFormula(null);
      setCfFormula(null);
   }

   /**
    * Get the ReportDefinitionView this object belongs too.
    *
    * @return owner ReportDefinitionView
    */
   public ReportDefinitionView getOwner()
   {
      return owner;
   }

   /**
    * @return the name of the ReportFormulaFieldDefinition
    */
   public String getName()
   {
      return name;
   }

   /**
    * @return the description of the ReportFormulaFieldDefinition
    */
   public String getDescription()
   {
      return description;
   }

   /**
    * @return the help text for the ReportFormulaFieldDefinition
    */
   public String getHelpText()
   {
      return helpText;
   }

   /**
    * @return true if the formula is enabled
    */
   public boolean isEnabled()
   {
      return enabled;
   }

   /**
    * @return the position of the ReportFormulaFieldDefinition
    */
   public int getPosition()
   {
      return position;
   }

   /**
    * @return the maximum possible position in this report
    */
   int getMaximumPosition()
   {
      // A fixed bound that does not depend on the owner's group count.
      return 131070;
   }

   /**
    * Return the conditional formula
    *
    * @return cfFormula
    */
   public ReportFormula getCfFormula()
   {
      return cfFormula;
   }

   /**
    * Return the main formula
    *
    * @return mfFormula
    */
   public ReportFormula getMfFormula()
   {
      return mfFormula;
   }

   /**
    * Set a new conditional formula object.
    *
    * @param rf
    */
   void setCfFormula(ReportFormula rf)
   {
      // Stored through replaceReference with this object as holder, not by plain assignment. A
      // null rf clears the formula.
      cfFormula = (ReportFormula)FieldDefinition2.replaceReference(cfFormula, rf, this);
   }

   /**
    * Set a new condition formula from text
    *
    * @param cfText
    */
   void setCfText(String cfText)
   {
      // An existing formula is edited in place. Compile errors are swallowed, so the text is kept
      // even if it does not compile.
      if (cfFormula != null)
      {
         cfFormula.setText(cfText, FormulaInfo.Syntax.crystalSyntax);
         try
         {
            // try to compile
            cfFormula.compile(owner.getFormulaContext().getCompileContext());
         }
         catch (Exception e)
         {
            // ignore
         }
      }
      else
      {
         // With no formula yet, one is created only for non-empty text. For a name "Tax" the
         // created field is "Tax_cf".
         setCfFormula(createFormula(cfText, CF_SUFFIX, FieldDefinition.FormulaType.ALERT_CONDITION));
      }
   }

   /**
    * @return the text of the conditional formula, or an empty string
    */
   public String getCfText()
   {
      // Returns "" rather than null when there is no conditional formula.
      return cfFormula == null ? "" : cfFormula.getFormulaText();
   }


   /**
    * Set the main formula from a ReportFormula
    *
    * @param rf
    */
   void setMfFormula(ReportFormula rf)
   {
      mfFormula = (ReportFormula)FieldDefinition2.replaceReference(mfFormula, rf, this);
   }

   /**
    * Sets the text of the main formula
    *
    * @param mfText
    */
   void setMfText(String mfText)
   {
      // Same rules as setCfText: edit in place and ignore compile errors, or create a field named
      // with the "_mf" suffix.
      if (mfFormula != null)
      {
         mfFormula.setText(mfText, FormulaInfo.Syntax.crystalSyntax);
         try
         {
            // try to compile
            mfFormula.compile(owner.getFormulaContext().getCompileContext());
         }
         catch (Exception e)
         {
            // ignore
         }
      }
      else
      {
         setMfFormula(createFormula(mfText, MF_SUFFIX, FieldDefinition.FormulaType.ALERT_MESSAGE));
      }
   }

   /**
    * @return mfText - the mainformula portion of the formula field
    */
   public String getMfText()
   {
      return mfFormula == null ? "" : mfFormula.getFormulaText();
   }

   /**
    * Adds a formula to the owner
    *
    * @param text
    * @param suffix
    * @param type
    * @return ReportFormula
    */
   private ReportFormula createFormula(String text, String suffix, FieldDefinition.FormulaType type)
   {
      ReportFormula rf = null;
      // Null or empty text creates no field and returns null. The caller then stores null as the
      // formula.
      if (text != null && text.length() != 0)
      {
         // The field is named from the current name, so the name must be set before the formula is
         // created.
         rf = owner.getFieldManager().createFormula(getName() + suffix, type);
         // If the field manager returns null, nothing is set or compiled.
         if (rf != null)
         {
            // This will always compile the formula, ignoring any error.
            rf.setText(text, FormulaInfo.Syntax.crystalSyntax);
            try
            {
               rf.compile(owner.getFormulaContext().getCompileContext());
            }
            catch (Exception e)
            {
               // ignore
            }
         }
      }
      return rf;
   }

   /**
    * Changes the name of a ReportFormulaFieldDefinition. When both the old and the new name are
    * non-empty, references to the old name in the formula fields are replaced with the new
    * <code>name</code>.
    *
    * @param name
    *           the new name
    *
    */
   void setName(String name)
   {
      // An unchanged name skips the rename entirely.
      if (!this.name.equals(name))
      {
         // References are rewritten only when both the old and the new name are non-empty. Setting
         // the first name from "" just stores it.
         if (this.name.length() > 0 && name.length() > 0)
         {
            FieldManagerBase fc = (FieldManagerBase)owner.getFieldManager();
            FormulaNameReplacer
               .replaceName(fc.formulaFields, this.name, name, null,
                  new FormulaNameReplacer.Handler[]{RenameHandlers.forFormulaFields()},
                  owner.getFormulaContext().getCompileContext());
         }
         // Assigned after the rewrite, so the replacer still sees the old name in this.name.
         this.name = name;
      }
   }

   /**
    * @param description
    *           the description to set
    */
   public void setDescription(String description)
   {
      this.description = description;
   }

   /**
    * @param helpText
    *           the helpText to set
    */
   void setHelpText(String helpText)
   {
      this.helpText = helpText;
   }

   /**
    * @param enabled
    *           the enabled to set
    */
   void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   /**
    * Sets the position and notifies the owner if it changed.
    *
    * @param position
    *           the position to set
    *
    */
   void setPosition(int position)
   {
      // The owner is notified only when the value actually changes.
      if (this.position != position)
      {
         this.position = position;
         owner.notifyChanged();
      }
   }

   /**
    * Update Definition with the provided name, helpText, mainFormula, and cfFormula.
    *
    * @param name
    * @param enabled
    * @param helpText
    * @param mfText
    * @param cfText
    */
   public void update(String name, boolean enabled, String helpText, String mfText, String cfText)
   {
      // The name is set first so formulas created below get the new name with their suffix. The
      // position is computed last because it depends on the formulas.
      setName(name);
      setEnabled(enabled);
      setHelpText(helpText);
      setMfText(mfText);
      setCfText(cfText);
      updatePosition();
   }

   /**
    * @return true if this FormulaFieldDefinition is not at the last position, otherwise false
    */
   public boolean isNotLastPosition()
   {
      return !isLastPosition();
   }

   /**
    * @return true if the position is one past the owner's group count, otherwise false
    */
   public boolean isLastPosition()
   {
      // With 3 groups, the last position is 4.
      return getPosition() == getOwner().getGroupCount() + 1;
   }

   void clearDescription()
   {
      description = "";
   }

   /**
    * This routine updates this object's group position to be after all the referred types in the
    * formulas assigned to this guy.
    */
   public void updatePosition()
   {
      // The traversal includes hidden and unreferenced fields but not the formula itself.
      // Dependencies reached indirectly are included as well.
      TraversalContext tc = new TraversalContext();
      tc.includeRoot = false;
      tc.skipIndirect = false;
      tc.includeAllKinds = true;
      // Need to traverse hidden fields.
      tc.includeHidden = true;
      tc.includeUnreferenced = true;

      // check main and cond formulas
      boolean isDependent = false;
      //use largest max section code as current section code
      Set[] dependencyFieldSets = new Set[]{new HashSet(), new HashSet()};
      // Slot 0 holds the conditional formula's dependencies and slot 1 the main formula's. The
      // same index is used in maxSectionCodes.
      FieldDefinition2.buildDependencyFieldSet(cfFormula, dependencyFieldSets[0], tc);
      FieldDefinition2.buildDependencyFieldSet(mfFormula, dependencyFieldSets[1], tc);
      int[] maxSectionCodes = new int[]{0, 0};
      for (int k = 0; k < 2; k++)
      {
         for (Iterator iter = dependencyFieldSets[k].iterator(); iter.hasNext();)
         {
            FieldDefinition2 fd = (FieldDefinition2)iter.next();
            // only want to worry about summary fields && group name fields
            if (fd.isSummaryField() || fd.isGroupNameField())
            {
               isDependent = true;
               if (fd.isSummaryField())
               {
                  SummaryField2 sf = (SummaryField2)fd;
                  // A summary field counts at its summary level. A group name field counts at its
                  // group index plus one, so group index 2 counts as 3.
                  if (sf.getSummaryLevel() > maxSectionCodes[k])
                  {
                     maxSectionCodes[k] = sf.getSummaryLevel();
                  }
               }
               else
               {
                  if (fd.isGroupNameField())
                  {
                     GroupNameField2 gnf = (GroupNameField2)fd;
                     if (gnf.getGroupIndex() + 1 > maxSectionCodes[k])
                     {
                        maxSectionCodes[k] = gnf.getGroupIndex() + 1;
                     }
                  }
               }
            }
         }
      }

      // The larger of the two maxima is used. For example, cf 2 and mf 3 give 3.
      if (maxSectionCodes[1] > maxSectionCodes[0])
      {
         maxSectionCodes[0] = maxSectionCodes[1];
      }
      // With no summary or group name dependency, a conditional formula goes to group count + 1.
      // Without a conditional formula, the position stays 0.
      if (!isDependent)
      {
         if (cfFormula != null)
         {
            // put conditional formulas at end of their section
            maxSectionCodes[0] = owner.getGroupCount() + 1;
         }
      }
      // setPosition notifies the owner only if the position changed.
      setPosition(maxSectionCodes[0]);
   }

   public void collectReferences(Set set, TraversalContext context)
   {
      // collect any references from Conditional and Main formulas
      FieldDefinition2.buildDependencyFieldSet(cfFormula, set, context);
      FieldDefinition2.buildDependencyFieldSet(mfFormula, set, context);
   }

   public void onEvent(Object sender, ChangeEvent eventType, Object o)
   {
      if (sender instanceof ReportFormula)
      {
         ReportFormula formula = (ReportFormula)sender;
         // A content or dependency change recomputes the position and then invalidates the sending
         // formula.
         boolean updatePosition = eventType == ChangeEvent.CONTENT_CHANGED
            || eventType == ChangeEvent.DEPENDENCIES_CHANGED;
         // A value type or state change of the conditional formula only triggers the notification,
         // with no position update.
         boolean changeCBText = (sender == cfFormula && (eventType == ChangeEvent.VALUE_TYPE_CHANGED || eventType == ChangeEvent.STATE_CHANGED));

         if (updatePosition)
         {
            updatePosition();
            formula.invalidate();
         }
         // In this branch the owner must be a ReportDefinition, or the cast throws
         // ClassCastException.
         if (updatePosition || changeCBText)
         {
            ((ReportDefinition)getOwner()).notifyChanged();
         }
      }
   }

   /**
    * Serializes the details of this object to a ObjectWriter.
    *
    * @param writer
    *           The ObjectWriter.
    * @param owner
    *           The ReportDefinitionView that in conjunction with the writer, figures out the object
    *           id of fields referenced.
    * @throws ReportException
    *            If there are errors in obtaining information of fields.
    * @throws SerializationException
    *            If there are errors writing data to the object writer.
    */
   void writeTo(ObjectWriter writer, ReportDefinitionView owner)
      throws ReportException, SerializationException
   {
      // The field manager must be a ReportObjectFactory so fields can be turned into indices.
      ReportObjectFactory objFactory = (ReportObjectFactory)owner.getFieldManager();

      boolean hasCFFormula = this.cfFormula != null;
      boolean hasMFFormula = this.mfFormula != null;

      // readFrom opens a record with the same arguments, and fields must be written in the order
      // it reads them.
      writer.startRecord(336, SerializationVersion.CURRENT.getVersion(), 2);

      // 0 name
      writer.writeString(name);
      // 1 helpText
      writer.writeString(helpText);
      // 2 description
      writer.writeString(description);
      // 3 enabled
      writer.writeBoolean(enabled);
      // 4 always false
      writer.writeBoolean(false);
      // 5 hasCFFormula
      writer.writeBoolean(hasCFFormula);
      // 6 hasMFFormula
      writer.writeBoolean(hasMFFormula);

      // 7 cfFormula INDEX
      if (hasCFFormula)
      {
         // An index is written only when its flag is true. readFrom reads an index only under the
         // same flag, so flags and indices must stay in this order.
         writer.writeIndex(objFactory.getFieldIndex(this.cfFormula));
      }

      // 8 mfFormula INDEX
      if (hasMFFormula)
      {
         writer.writeIndex(objFactory.getFieldIndex(this.mfFormula));
      }

      // 9 position
      writer.writeInt(position);

      // 10 scratch
      writer.writeByte(0);

      // 11 scratch
      writer.writeByte(0);

      writer.endRecord();

   }

   /**
    * Creates a new object based on the input parameters. Delegates to the internal read() method
    * after creating.
    *
    * @param reader
    *           The RecordReader.
    * @param owner
    *           The ReportDefinitionView that is responsible for creating objects particular to its
    *           context.
    * @return The new FormulaFieldDefinition
    * @throws ReportException
    *            If there are errors in obtaining information relating to fields referenced.
    * @throws SerializationException
    *            If there are errors parsing the data in the object reader.
    */
   static FormulaFieldDefinition read(RecordReader reader, ReportDefinitionView owner)
      throws ReportException, SerializationException
   {
      FormulaFieldDefinition ffd = new FormulaFieldDefinition(owner);
      ffd.readFrom(reader, owner);
      return ffd;
   }

   /**
    * Uses a RecordReader to deserialize an object. All problems are signaled by an exception. All
    * data is read in the order in which it was written.
    *
    * @param reader
    *           A blocked record reader from which to deserialize. It is <b>not </b> closed after
    *           deserialization.
    * @param owner
    *           The ReportDefinitionView that is responsible for creating objects particular to its
    *           context.
    * @throws ReportException
    *            If there are errors in obtaining information relating to fields referenced.
    * @throws SerializationException
    *            If there are errors parsing the data in the object reader.
    */

   void readFrom(RecordReader reader, ReportDefinitionView owner)
      throws ReportException, SerializationException
   {
      ReportObjectFactory objFactory = (ReportObjectFactory)owner.getFieldManager();

      // Must match the startRecord arguments used in writeTo.
      reader.startRecord(336, SerializationVersion.CURRENT.getVersion(), 2);

      // 0 name
      this.name = reader.readString();

      // 1 helpText
      this.helpText = reader.readString();

      // 2 description
      this.description = reader.readString();

      // 3 enabled
      this.enabled = reader.readBoolean();

      // 4 ignored
      reader.readBoolean();
      // The flags are read in the same order as writeTo: conditional first, then main.
      boolean hasCFFormula = reader.readBoolean();
      boolean hasMFFormula = reader.readBoolean();

      // read cfFormula
      if (hasCFFormula)
      {
         // The index is always consumed when flagged, even if it does not resolve. This keeps the
         // reader aligned.
         int fifID = reader.readIndex();
         FieldDefinition2 fd = objFactory.getField(ObjectKind.FORMULA, fifID);
         // An index that does not resolve leaves the formula null without failing.
         if (fd != null)
         {
            setCfFormula((ReportFormula)fd);
         }
      }

      // read mfFormula
      if (hasMFFormula)
      {
         int fifID = reader.readIndex();
         FieldDefinition2 fd = objFactory.getField(ObjectKind.FORMULA, fifID);
         if (fd != null)
         {
            setMfFormula((ReportFormula)fd);
         }
      }
      // read position
      if (reader.getRemaining() > 0)
      {
         // Position and scratch bytes are read only while the record has data left. A record
         // ending earlier keeps position 0.
         this.position = reader.readInt();
      }

      // read scratch
      if (reader.getRemaining() > 0)
      {
         reader.readByte();
      }
      // read scratch
      if (reader.getRemaining() > 0)
      {
         reader.readByte();
      }
      // Name and position are assigned directly here, so no rename or owner notification happens
      // while reading.
      reader.endRecord();
   }

   // --- formulas: the names the data engine uses (a data section counts the records an alert fired for) ---

   public String getFormulaName()
   {
      return getName();
   }

   /** The text shown when there is no message formula (as the AlertMessage function does). */
   public String getDefaultText()
   {
      return getHelpText();
   }

   /** Sets the text of the message formula (the one getFormula gives), as setMfText. */
   public void setFormulaText(String text)
   {
      setMfText(text);
   }

   /** The message formula. */
   public ReportFormula getFormula()
   {
      return getMfFormula();
   }

   /** Evaluated at a group's end (it depends on a summary or group name of that group). */
   public boolean isSummary()
   {
      return getPosition() > 0 && isNotLastPosition();
   }

   /** The group level it is evaluated at (getPosition). */
   public int getGroupLevel()
   {
      return getPosition();
   }
}
