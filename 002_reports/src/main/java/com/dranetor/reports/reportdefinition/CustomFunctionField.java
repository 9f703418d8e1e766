package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formulas.CustomFunctionDefinition;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores all the information about the custom functions.
 */
public class CustomFunctionField extends FieldDefinition
implements CustomFunctionDefinition
{

    // whether the function is visible
    private boolean visible = true;

    private String description;
    private String helpText;
    private String displayName;
    private boolean retained;
    private boolean hidden;
    private String prototype;
    private String functionName;
    private int returnType;
    /**
     * A list of ParameterGroup. getParameters exposes this live list, and setParameters replaces
     * it without copying.
     */
    private List parameters = new ArrayList();

  static final class ParameterGroup
  {
    private String name;
    private List values;

    ParameterGroup(String name)
    {
      this.values = new ArrayList();
      this.name = name;
    }

    public String getName()
    {
      return this.name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    /**
     * Callers get a read-only view; values change only through addValue.
     */
    public List getValues()
    {
      return Collections.unmodifiableList(values);
    }

    public void addValue(String value)
    {
      this.values.add(value);
    }
  }
  /**
   * <CODE>CustomFunctionField</CODE> constructor
   *
   * @param context The field context the field is residing in
   * @param name The name of the custom function
   */
  public CustomFunctionField(FieldManagerBase context, String name)
  {
    super(context, name, FieldDefinition.FormulaType.CUSTOM_FUNCTION);
  }

  /**
   * Overrides <CODE>FieldDefinition</CODE> implementation to pass on
   * change events of custom functions this function refers to.
   *
   * @param source The object that sent the event
   * @param message The type of message
   * @param data The data arguments associated with the message
   */
  @Override
  public void onEvent(Object source, com.dranetor.reports.common.ChangeEvent message, Object data)
  {
    //Let base-class handle routine events first.
    super.onEvent(source, message, data);

    // A null source passes this check. Only non-null sources of another type stop here.
    if (source != null && !(source instanceof CustomFunctionField)) 
    {
        return;
    }
    
    CustomFunctionField field = (CustomFunctionField) source;

    // An event is forwarded only after loading, only for formula changes, and only when this
    // function uses the changed one as an operand.
    if (!((ReportDefinition) this.getOwnerContext().getModel()).isLoading() &&
        message == com.dranetor.reports.common.ChangeEvent.FORMULA_CHANGED &&
        getFormulaInfo() != null)
    {
        java.util.Collection fields = getFormulaInfo().getOperandFields();
        if (fields.contains(field)) 
        {
            this.fireChange(message);
        }
    }
  }

  /**
   * Returns the formula form of the custom function, which is its name.
   *
   * @return The formula form of the custom function
   */
  public String getFormulaForm()
  {
      return this.getFieldName();
  }
  
  /**
   * Compiles and publishes the custom function.
   *
   * @param context context for compiling
   * @throws FormulaException An exception occurred while compiling
   * this formula
   */
  @Override
  public void compile(FormulaContext context) throws FormulaException
  {
    // The service is fetched before compiling. Publishing is reached only if super.compile does
    // not throw.
    FormulaService service =
        this.dataDefinition.getModel().getReportDocument().getFormulaService();
    super.compile(context);
    service.publish(this, this.getCategories());
  }
  
  // Return the categories under which the function is published
  private String[] getCategories()
  {
    return new String[] {"Custom Functions"};
  }
  
  /**
   * Returns <code>true</code> to indicate to other objects that this
   * <code>FormulaField</code> is actually a custom function.
   *
   * @return true
   */
  @Override
  public boolean isCustomFunction()
  {
    return true;
  }

  @Override
  public boolean isCustomFormula()
  {
    return true;
  }

  
  /**
   * Writes any persisted fields of this object
   * @param writer The <CODE>ObjectWriter</CODE> the field is to be written to
   * @exception ReportException if the fields cannot be written
   * @exception SerializationException if there is a problem while serializing
   * this object
   */
  void writeFields(ObjectWriter writer)
  throws ReportException, SerializationException
  {
    // item version (major, minor, superminor)
    writer.startRecord(335, 0x700, 0x4);

    // The field order below must match readFormulaWithList exactly: function name, return type,
    // retained, hidden, help text, description, an empty legacy string, prototype, display name,
    // parameter names, visible, then each group's values.
    super.writeFields(writer);

    writer.writeString(this.getFunctionName());
    // The return type is stored in a single byte.
    writer.writeByte(this.getReturnType());
    writer.writeBoolean(this.isRetained());
    writer.writeBoolean(this.isHidden());
    writer.writeString(this.getHelpText());
    writer.writeString(this.getDescription2());

    // unused legacy property, always written empty
    writer.writeString("");

    writer.writeString(this.getPrototype());
    writer.writeString(this.getDisplayName());

    List parameters = this.getParameters();
    int nParameters = parameters.size();

    // All parameter names are written before the visible flag, and their values after it, in the
    // same parameter order. The reader relies on this split layout.
    writer.writeInt(nParameters);
    for (int i = 0; i < nParameters; i++)
    {
      writer.writeString(((ParameterGroup)parameters.get(i)).getName());
    }

    writer.writeBoolean(this.isVisible());

    for (int i = 0; i < nParameters; i++)
    {
      List values = ((ParameterGroup)parameters.get(i)).getValues();
      int nValues = values.size();
      // Each group's values are prefixed by their count. Two groups with 3 and 0 values write 3,
      // three strings, then 0.
      writer.writeInt(nValues);
      for(int j = 0; j < nValues; j++)
      {
        writer.writeString((String)values.get(j));
      }
    }

    writer.endRecord();
  }

  /**
   * Reads an instance of this object from the given stream.
   * @param reader the <CODE>RecordReader</CODE> to read from.
   * @param context The field context the field is residing in
   * @param list The list of virtual FieldDefinitions to use instead of
   *             a formula
   * @return the new instance
   * @exception ReportException if an error occurs
   * @exception SerializationException if the stream's records do not correspond
   * to this object
   */
  public static CustomFunctionField create(RecordReader reader, FieldManagerBase context, List list)
  throws ReportException, SerializationException
  {
    Assert.check(context != null);
    CustomFunctionField inst = new CustomFunctionField(context, "");

    inst.readFormulaWithList(reader, list);

    return inst;
  }

  /**
   * Reads the fields of this custom function from the given reader.
   *
   * @param reader the record reader to read from.
   * @param list a list of FieldDefinition objects passed on to the
   *             formula reading of the base class
   * @exception ReportException if an error occurs
   * @exception SerializationException if the stream's records do not correspond
   * to this object
   */
  void readFormulaWithList(RecordReader reader, List list)
  throws ReportException, SerializationException
  {
    // Everything after the base formula is optional, so shorter records still load.
    reader.startRecord(335, 0x700, 0x65);
    super.readFormulaWithList(reader, list);

    // If nothing follows the base formula, every field of this class keeps its default: visible is
    // true, the strings are null, return type is 0 and there are no parameters.
    if (reader.bytesRemaining() > 0)
    {
      this.functionName = reader.readString();
      this.returnType = reader.readByte();
      this.retained = reader.readBoolean();
      this.hidden = reader.readBoolean();
      this.helpText = reader.readString();
      this.description = reader.readString();
      // unused legacy property
      reader.readString();
      this.prototype = reader.readString();
      this.displayName = reader.readString();

      int nParameters = reader.readInt();

      for (int i = 0; i < nParameters; i++)
      {
        String parmName = reader.readString();
        // Groups are appended to the current list, in stream order.
        this.parameters.add(new ParameterGroup(parmName));
      }
      // The visible flag is optional; when it is absent it stays true.
      if (reader.bytesRemaining() > 0)
      {
        this.visible =  reader.readBoolean();
      }
      if (reader.bytesRemaining() > 0)
      {
        // Values are read per group in the order the names were added, so group i receives the
        // i-th block of values.
        for (int i = 0; i < nParameters; i++)
        {
          int nValues = reader.readInt();
          for(int j = 0; j < nValues; j++)
          {
            String parmValue = reader.readString();
            ((ParameterGroup)this.parameters.get(i)).addValue(parmValue);
          }
        }
      }
    }

    reader.endRecord();
  }

  /**
   * Reading from a legacy stream is not supported.
   *
   * @param reader the legacy stream
   */
  void readLegacy(ObjectWriter reader)
  throws ReportException, SerializationException
  {
      // Always throws; a custom function cannot be read from a legacy stream.
      throw new UnsupportedOperationException();
  }


  /**
   * Change the name of this formula field.
   *
   * @param name The new name of the formula field
   */
  void rename(String name) throws ReportModificationException
  {
    String oldName = getFieldName();
    // An exact match is a no-op. A change in case only still rewrites references and recompiles,
    // but skips name validation.
    if (oldName.equals(name)) 
    {
        return; // no-op
    }

    ReportDocument doc = dataDefinition.getModel().getReportDocument();
    FormulaService fs = doc.getFormulaService();
    ReportParameters params = doc.getReportParameters();
    // The compiled state is taken before anything changes, because the reference update and the
    // recompile below run only for a function that compiled under the old name.
    boolean wasCompiled = fs.isSuccessfullyCompiled(this, params);

    if (!oldName.equalsIgnoreCase(name))
    {
      dataDefinition.validateCustomFunctionFieldName(name);
      // Only basic syntax checks for a clash with a local variable, and only for a compiled
      // function.
      if (getFormulaInfo().getSyntax() == FormulaInfo.Syntax.basicSyntax
          && wasCompiled)
      {
        FormulaVariable var =
          getFormulaInfo().getVariableManager().getVariable(name,
                                    FormulaVariable.Scope.LOCAL);
        if (var != null) 
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                  "CustomFunctionFieldNameIsALocalVariableName",
                                                  name);
        }
      }
    }
    if (wasCompiled)
    {
      // This runs before setFieldName, while the field still carries its old name.
      com.dranetor.reports.formulas.FormulaReferenceUpdater.renameCustomFunction(dataDefinition.getFormulas(), this,
                        name, params);
    }

    this.setName(name);

    if (wasCompiled)
    {
      // A function that compiled before must compile under the new name. A failure trips the
      // assertion instead of propagating.
      try
      {
        // recompile under the new name
        compile(params);
      }
      catch (FormulaException e)
      {
        Assert.check(false);
      }
    }
  }

  /**
   * Get the list of parameters defined for this function
   *
   * @return the list of parameters defined for this function
   */
  public List getParameters()
  {
    return parameters;
  }

  /**
   * Returns the description of this function
   *
   * @return the description of this function
   */
  public String getDescription2()
  {
    return this.description;
  }

  /**
   * Returns the help text for this function
   *
   * @return the help text for this function
   */
  public String getHelpText()
  {
    return this.helpText;
  }

  /**
   * Returns the display name of this function
   *
   * @return the display name of this function
   */
  public String getDisplayName()
  {
    return this.displayName;
  }

  /**
   * Returns the default retained/non-retained mode of the function
   *
   * @return whether this function is default retained or non-retained
   */
  public boolean isRetained()
  {
    return this.retained;
  }
 
  /**
   * Returns whether the function is visible or not
   *
   * @return whether the function is visible
   */
  public boolean isVisible()
  {
    return this.visible;
  }

  /**
   * Returns the default hidden/visible mode of the function
   *
   * @return whether this function is default hidden or visible
   */
  public boolean isHidden()
  {
    return this.hidden;
  }

  /**
   * Returns the name of the function
   *
   * @return the name of the function
   */
  public String getFunctionName()
  {
    return functionName;
  }

  /**
   * Returns the prototype.  The prototype of a function is the parameters and the return type.
   *
   * @return the prototype of this function
   */
  public String getPrototype()
  {
    return this.prototype;
  }

  /**
   * Returns the return type of this function.
   *
   * @return the type of this formula
   */
  public int getReturnType()
  {
    return this.returnType;
  }


  /**
   * Set the list of the function parameters
   *
   * @param parameters the function parameters
   */
  public void setParameters(List parameters)
  {
    this.parameters = parameters;
  }

  /**
   * Set the function description
   *
   * @param description the function description
   */
  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * Set the function help text
   *
   * @param helpString the function help text
   */
  public void setHelpText(String helpString )
  {
    this.helpText = helpString;
  }

  /**
   * Set the function display name
   *
   * @param displayName the function display name
   */
  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  /**
   * Set the function retained/non-retained default mode
   *
   * @param retained the function retained/non-retained default mode
   */
  public void setRetained(boolean retained)
  {
    this.retained = retained;
  }
  
  /**
   * Set whether the function is visible
   *
   * @param visible whether the function is visible
   */
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  /**
   * Set the function hidden/visible default mode
   *
   * @param hidden the function hidden/visible default mode
   */
  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }

  /**
   * Set the function name
   *
   * @param name the function name
   */
  public void setFunctionName(String name)
  {
     this.functionName = name;
  }

  /**
   * Set the prototype (parameters and return type)
   *
   * @param prototype the prototype
   */
  public void setPrototype(String prototype)
  {
    this.prototype = prototype;
  }

  /**
   * Set the return type
   *
   * @param returnType the return type for this function
   */
  public void setReturnType(int returnType)
  {
    this.returnType = returnType;
  }

  /**
   * Sets this field to have the same properties as the given field.
   * @param cf the <CODE>CustomFunctionField</CODE> with the properties
   * to copy
   */
  public void copyFrom(CustomFunctionField cf)
  {
    setFunctionName(cf.getFunctionName());
    setReturnType(cf.getReturnType());
    setRetained(cf.isRetained());
    setHidden(cf.isHidden());
    setHelpText(cf.getHelpText());
    setDescription(cf.getDescription2());
    setPrototype(cf.getPrototype());
    setDisplayName(cf.getDisplayName());
    // The list and its ParameterGroup objects are new, so later edits affect only this field.
    List copy = new ArrayList();
    for (Object o : cf.getParameters())
    {
      ParameterGroup group = new ParameterGroup(((ParameterGroup)o).getName());
      for (Object v : ((ParameterGroup)o).getValues())
      {
        group.addValue((String)v);
      }
      copy.add(group);
    }
    setParameters(copy);
    setVisible(cf.isVisible());
  }

  /** The function's text changed: functions that call it hear of it (see onEvent). */
  void markChanged(boolean changed)
  {
    if (changed)
    {
      invalidate2();
      this.fireChange(com.dranetor.reports.common.ChangeEvent.FORMULA_CHANGED);
    }
  }
}
