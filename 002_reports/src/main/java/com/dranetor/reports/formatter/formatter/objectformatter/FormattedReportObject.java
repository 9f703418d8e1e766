/*
 * Base class for the formatted form of one report object. The static create factory picks a
 * formatter subclass from the object's runtime type. The constructor resolves the object's
 * adornments, properties and optional conditional style against a merged cell format. Layout sizes
 * the object from its design size plus any width adjustment, and getBorderStyle drops border sides
 * left open where the object is cut. Output takes two passes over one FormatterState: accept
 * registers the object properties and report object, then encapsulate writes their indexes, so
 * accept must run on that state first or the index assertions in encapsulate fail.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.formatter.formatter.encapsulation.ObjectFormatEncoder;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.BaseObject;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.GenericObject;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.ObjectFormat2;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SizedSection;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.reportdefinition.TrimmableElement;
import com.dranetor.reports.reportdefinition.TrimmableObject;
import com.dranetor.reports.reportdefinition.BitmapObject;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldException;

import java.awt.Cursor;
import java.util.List;

/**
 * Subclasses are built through create. The fields below are filled once in the constructor and
 * read by layout, border and encapsulation code.
 */
public abstract class FormattedReportObject extends FormattedObject implements ObjectFormattable, Cloneable
{
  protected ReportObject reportObject = null;
  /**
   * Set by create after construction; getDataSource returns it, except that a pending mode is
   * hidden from non-final requests.
   */
  protected DataMode resultMode = DataMode.DEFAULT;
  protected AdornmentProperties adornments = null;
  protected ReportObjectProperties objectProperties = null;
  /**
   * Only assigned when hasConditionalFormat is true at construction, so it stays null otherwise;
   * encodeConditionalFormat reads it only under the same test.
   */
  private ObjectFormat2 objectStyle = null;
  protected boolean ready;
  protected static final FormatLogger formatLogger = new FormatLogger();
  /**
   * Point offset added to the written position, but only for rotated objects, in encapsulate.
   */
  protected float offsetPoints = 0.0f;

  /**
   * The instanceof tests run in order and the first match wins, so a type that satisfies several
   * tests gets the earliest formatter, for example FieldObject before BaseObject. Crosstab and
   * OLAP grid objects both become GroupSection. An unknown type, or a subreport that is not
   * formattable, throws FormatterException instead of returning null.
   */
  public static FormattedReportObject create(Boundary a, Boundary b, ReportObject c, CellRange mergedFormat, DataMode resultMode) throws FormatterException
  {
    FormattedReportObject result = null;
    if (c instanceof FieldObject)
    {
      result = FieldObjectFormatter.create(a, b, (FieldObject) c, mergedFormat);
    }
    else if (c instanceof BaseObject)
    {
      BaseObject baseObject = (BaseObject) c;
      result = new BaseObjectFormatter(a, b, baseObject, mergedFormat);
    }
    else if (c instanceof TextObject2)
    {
      TextObject2 textObject = (TextObject2) c;
      result = new TextObjectFormatter(a, b, textObject, mergedFormat);
    }
    else if (c instanceof SubreportObject)
    {
      SubreportObject subreportObject = (SubreportObject) c;
      if (subreportObject.isFormattable())
      {
        result = new SubreportFormatter(a, b, subreportObject, mergedFormat);
      }
      else
      {
        throw new FormatterException(FormatterResources.getFactory(), "UnexpectedFormattingError");
      }
    }
    else if (c instanceof GraphObject)
    {
      GraphObject graphObject = (GraphObject) c;
      result = new ChartFormatter(a, b, graphObject, mergedFormat);
    }
    else if (c instanceof BitmapObject)
    {
      result = new DynamicGraphicFormatter(a, b, (BitmapObject) c, mergedFormat);
    }
    else if (c instanceof BlobFieldObject)
    {
      result = new BlobFieldFormatter(a, b, (BlobFieldObject) c, mergedFormat);
      ((BlobFieldFormatter) result).setResultMode(resultMode);
    }
    else if (c instanceof CrossTabReportObject)
    {
      result = new GroupSection(a, b, (CrossTabReportObject) c, mergedFormat);
    }
    else if (c instanceof OlapGridObject)
    {
      result = new GroupSection(a, b, (OlapGridObject) c, mergedFormat);
    }
    else if (c instanceof SizedSection)
    {
      SizedSection sizedSection = (SizedSection) c;
      result = new SizedSectionFormatter(a, b, sizedSection, mergedFormat);
    }
    else if (c instanceof GenericObject)
    {
      GenericObject genericObject = (GenericObject) c;
      result = new GenericObjectFormatter(a, b, genericObject, mergedFormat);
    }
    else
      throw new FormatterException(FormatterResources.getFactory(), "ObjectTypeNotSupported");
    // Reached only when a branch produced a formatter; every other path has already thrown.
    result.resultMode = resultMode;
    return result;
  }

  protected FormattedReportObject(Boundary a, Boundary b, ReportObject c, CellRange mergedFormat) throws FormatterException
  {
    super(a, b);
    reportObject = c;
    // Marked ready before the property merge, which can still throw and abandon the object.
    ready = true;
    try
    {
      // Adornments and properties are the object's own values with the merged cell format applied.
      // Every later read goes through these copies, not the report object.
      adornments = c.getAdornmentProperties().mergeFromTyped(mergedFormat);
      objectProperties = c.getObjectProperties().withSubstitutions(mergedFormat);
      if (hasConditionalFormat())
        objectStyle = (ObjectFormat2) c.getHyperlink().withSubstitutions(mergedFormat);
    }
    catch (FieldException e)
    {
      FormatLogger.logError(e);
      // A FieldException during the merge is logged, then rethrown wrapped as a
      // FormatterException.
      throw new FormatterException(e);
    }
  }

  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("Formatted report object (");
    buf.append(reportObject.getTypeName());
    buf.append(")");
    return buf.toString();
  }

  public boolean isEmpty()
  {
    // Reads only the integer parts of the height and width adjustments.
    if (((int) objectProperties.getHeightAdjustment()==0) && ((int) objectProperties.getWidthAdjustment()==0))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Applies only the width adjustment; height is kept. Example: width 1440 with adjustment -2000
   * gives -560, clamped to 0, so the result is 0 by the original height.
   */
  public TwipSize getAdjustedSize()
  {
    TwipSize actualSize = reportObject.getSize();
    int adjustment = (int) objectProperties.getWidthAdjustment();
    if (adjustment != 0)
    {
      int newWidth = actualSize.cx + adjustment;
      if (newWidth < 0) newWidth = 0;
      TwipSize result = new TwipSize(newWidth, actualSize.cy);
      return result;
    }
    else
    {
      return actualSize;
    }

  }

  public void layout(CellRange cell, boolean increaseHeight, List anchors, TwipSize size)
    throws FormatterException
  {
    // A null size means the adjusted design size is used. The caller's size, including null, is
    // still passed on to the superclass layout.
    if (size == null)
    {
      setSize(getAdjustedSize());
    }
    else
    {
      setSize(size);
    }
    super.layout(cell, increaseHeight, anchors, size);
  }

  void applyFlags(int fontHandle, boolean forCrossTab) {}

  protected boolean shouldTrimHeight()
  {
    return isFormattableType(reportObject);
  }

  /**
   * Whether an object placed above the section top (a positive offset) is put back at 0: an
   * object that cannot be cut across pages (not a formattable type) starts whole, so its offset
   * is reset; cut objects keep the negative offset of their continued part.
   */
  public static boolean allowsNegativeOffset(ReportObject reportObj)
  {
    return !isFormattableType(reportObj);
  }

  public static boolean isFormattableType(ReportObject reportObj)
  {
    // Trimmable objects and elements, charts and subreports are the types that can be cut across
    // pages. shouldTrimHeight and allowsNegativeOffset both follow this test.
    return (reportObj instanceof TrimmableObject) || (reportObj instanceof GraphObject) || (reportObj instanceof SubreportObject)
        || (reportObj instanceof TrimmableElement);
  }

  /** The report object's name: report parts and drill-downs find formatted objects by it. */
  public String getName()
  {
    return reportObject.getName();
  }

  /** The report object this formatted object shows. */
  public Object getObject()
  {
    return reportObject;
  }

  public Object getReportObject()
  {
    return reportObject;
  }

  public boolean isHidden2()
  {
    return objectProperties.isHidden();
  }

  public boolean hasNoContent()
  {
    if (objectProperties == null)
      return true;
    return objectProperties.hasNoContent();
  }

  public boolean isFloating()
  {
    return false;
  }

  public boolean isRepeating()
  {
    return false;
  }

  public boolean isSplittable()
  {
    return false;
  }

  public boolean isNestedFormat()
  {
    return false;
  }

  public boolean isMultiLine()
  {
    return false;
  }

  /**
   * Falls back to the report object's own name when the properties carry no text. Null properties
   * give an empty string.
   */
  public String getText()
  {
    if (objectProperties == null)
      return "";
    String text = objectProperties.getText();
    if (text == null || text.length() == 0)
      text = reportObject.getObjectName();
    return text;
  }

  /**
   * Never returns null: missing properties or a hyperlink without content both give "".
   */
  public String getHyperlink()
  {
    ReportObjectProperties oprops = getObjectProperties();
    if (oprops == null)
    {
      return "";
    }
    String hyperlink = oprops.getHyperlink();
    if (!StringUtil.hasContent(hyperlink))
    {
      return "";
    }
    return hyperlink;
  }

  public boolean isAlwaysClosed()
  {
    // Without properties, the superclass decides.
    if (objectProperties == null)
      return super.isAlwaysClosed();
    return objectProperties.isAlwaysClosed();
  }

  public AdornmentProperties getAdornments()
  {
    return adornments;
  }

  void setAdornmentProperties(AdornmentProperties p)
  {
    adornments = p;
  }

  /**
   * Borders stay as the superclass gives them when the object is marked always closed or has no
   * margin. Otherwise each open side is zeroed. Example: top open, others closed, margins all 20,
   * gives top 0 and 20 on the other three.
   */
  public PageMargins getBorderStyle()
  {
    PageMargins baseBorder = super.getBorderStyle();
    if (!objectProperties.isAlwaysClosed() && baseBorder.hasAnyMargin())
    // adjust if different from default on any side
    {
      if (isClosedAtTop() && isClosedAtBottom() && isClosedAtLeft() && isClosedAtRight())
      {
        return baseBorder;
      }
      else
      {
        int top = (isClosedAtTop()) ? baseBorder.getTop() : 0;
        int bottom = (isClosedAtBottom()) ? baseBorder.getBottom() : 0;
        int left = (isClosedAtLeft()) ? baseBorder.getLeft() : 0;
        int right = (isClosedAtRight()) ? baseBorder.getRight() : 0;

        // Note that these parameters are passed in a different order
        return new PageMargins(left, right, top, bottom);
      }
    }
    else
      return baseBorder;
  }

  public ReportObjectProperties getObjectProperties()
  {
    return objectProperties;
  }

  /**
   * Registration pass: encapsulate later asks this same state for the indexes of what is added
   * here.
   */
  public void accept(FormatterState formatterState) throws EncapsulationException
  {
    super.accept(formatterState);
    // General properties
    if (objectProperties != null)
      formatterState.addReportObjectProperties(objectProperties);

    // Additional text is registered only when the state includes subreports.
    if (formatterState.isIncludeSubreports() && objectProperties != null)
      formatterState.addString(objectProperties.getAdditionalText());

    addReportObject(formatterState);
  }

  protected void addReportObject(FormatterState formatterState)
  {
    if (reportObject != null)
      formatterState.addReportObject(reportObject);
  }

  /**
   * True only when the report object has a non-empty style, its document belongs to an interactive
   * report definition, and the hyperlink type's value is 8.
   */
  private boolean hasHyperlinkSource()
  {
    boolean answer = false;
    ObjectFormat2 objStyle = reportObject.getHyperlink();

    if (objStyle != null && !objStyle.isEmpty())
    {
      // Assumes the document is a ReportDefinitionView; any other document type fails this cast.
      ReportDocument reportDocument = ((ReportDefinitionView) reportObject.getDocument()).getReportDocument();
      if (reportDocument != null && reportDocument.getReportDefinition().isInteractive())
      {
        answer = reportObject.getObjectProperties().getHyperlinkType().value() == 8;
      }
    }
    return answer;
  }

  /** The adornment flag byte written after an object's caption: bit 0 border open at top, bit 1 open at bottom. */
  protected byte getAdornment()
  {
    // Example: top closed and bottom open gives 0 | 2 = 2.
    return (byte) ((isClosedAtTop() ? 0 : 1) | (isClosedAtBottom() ? 0 : 2));
  }

  /**
   * Flag bits written: 1 open at top, 2 open at bottom, 4 position or size differs from the design
   * (a position and size block follows), 8 always set, 16 hyperlink source, 32 drill-down. The
   * last two are only checked when a conditional style exists. The stream gets the flags as a
   * short, then the indexes of the properties, adornments and report object as ints, then the
   * optional block.
   */
  public void encapsulate(FormatterState formatterState, ObjectWriter stream) throws EncapsulationException, SerializationException
  {
    int flags = 0;
    if (!isClosedAtTop())
    {
      flags |= 1;
    }
    if (!isClosedAtBottom())
    {
      flags |= 2;
    }
    boolean needSize = false; // new position or size

    TwipSize srcSize = getSourceSize(formatterState);
    // The position starts from the source size, which by default is the state's last size, and
    // subclasses can change it.
    BorderDefaults controlPos = BorderDefaults.ZERO.plus(srcSize);

    if (hasRotation())
    {
      int borderAdjust = Twip.PointsToTwips(offsetPoints);
      controlPos = controlPos.offset(borderAdjust);
    }
    TwipSize controlSize = getObjectSize(formatterState);

    int reportControlPosX = reportObject.getHorizontalPosition();
    int reportControlPosY = reportObject.getVerticalPosition();
    int width = reportObject.getWidth4();
    int height = reportObject.getHeight3();

    // Any difference in x, y, width or height from the report object's design values forces the
    // position and size block.
    if ((controlPos.x != reportControlPosX) || (controlPos.y != reportControlPosY)
        || (controlSize.getWidth() != width) || (controlSize.getHeight() != height))
    {
      flags |= 4;
      needSize = true;
    }
    flags |= 8;
    if (hasConditionalFormat())
    {

      if (hasHyperlinkSource())
        flags |= 16;
      if (reportObject.getObjectProperties().getHyperlinkType() == ReportObjectProperties.HyperlinkType.drilldown)
      {
        flags |= 32;
      }
    }
    stream.writeShort(flags);
    // Indexes come from what accept registered; a missing entry fails the assertion instead of
    // writing -1.
    int index = formatterState.getReportObjectPropertiesIndex(getObjectProperties());
    Assert.check(index != -1, "Object properties not found in encapInfo");
    stream.writeInt(index);

    encodeAdornments(formatterState, stream);
    Assert.check(getReportObject() instanceof ReportObject);
    // This local shadows the field with the same object, reached through getReportObject.
    ReportObject reportObject = (ReportObject) getReportObject();
    index = formatterState.getReportObjectIndex(reportObject);
    Assert.check(index != -1, "Report object not found in encapInfo");
    stream.writeInt(index);

    // A non-positive vertical position is written as zero and taken off the height instead.
    if (needSize)
    {
      try
      {
        // x is written as the first coordinate and y as the second.
        int top = controlPos.x;
        int extra = controlPos.y;
        int negativeY = 0;
        // Example: y -120 with height 300 writes y 0 and height 180. Y -400 with height 300 gives
        // -100, clamped to 0. A y of exactly 0 leaves the height unchanged.
        if (controlPos.y <= 0)
        {
          negativeY = controlPos.y;
          extra = 0;
        }
        BorderDefaults objectPos = new BorderDefaults(top, extra);
        objectPos.store(stream);

        int trimmedHeight = controlSize.getHeight() + negativeY;
        if (trimmedHeight < 0)
          trimmedHeight = 0;

        TwipSize objectSize = new TwipSize(controlSize.getWidth(), trimmedHeight);
        objectSize.store(stream);
      }
      catch (ReportException e)
      {
        // A ReportException while storing is logged and wrapped as an EncapsulationException.
        FormatLogger.logError(e);
        throw new EncapsulationException(e);
      }
    }
  }

  /**
   * Get the size that is used as the source for position and size information. This method can be overridden in subclasses.
   */
  protected TwipSize getSourceSize(FormatterState formatterState)
  {
    return formatterState.getLastSize();
  }

  /**
   * Get the size of the formatted object. This method can be overridden in subclasses.
   */
  protected TwipSize getObjectSize(FormatterState formatterState)
  {
    return getSize3();
  }

  /** The size of the object (what getObjectSize(FormatterState) writes). */
  public TwipSize getObjectSize()
  {
    return getSize3();
  }

  /**
   * Write the caption to the output stream.
   */
  void writeCaption(ObjectWriter stream) throws EncapsulationException, SerializationException
  {
    // Null text is written as an empty string, so the stream always holds a string.
    String text = getText();
    if (text == null)
      text = "";

    stream.writeString(text);
  }

  /**
   * Tests the report object's getHyperlink style; the constructor and encapsulate use this same
   * test.
   */
  private boolean hasConditionalFormat()
  {
    ObjectFormat2 objStyle = reportObject.getHyperlink();
    if (objStyle != null && !objStyle.isEmpty())
      return true;

    return false;
  }

  protected void encodeConditionalFormat(FormatterState formatterState, ObjectWriter stream) throws EncapsulationException,
    SerializationException
  {
    if (!hasConditionalFormat())
      return;

    ObjectFormatEncoder.encode(objectStyle, formatterState, stream);
  }

  /**
   * Write the adornment information to the output stream.
   */
  protected void encodeAdornments(FormatterState formatterState, ObjectWriter stream) throws SerializationException
  {
    // The adornments must already be registered in the state; this method does not register them.
    int adornmentIndex = formatterState.getAdornmentIndex(getAdornments());
    Assert.check(adornmentIndex != -1, "Adornment not found in encapInfo");
    stream.writeInt(adornmentIndex);
  }

  /**
   * Final requests always get the stored mode. Non-final requests get null while the mode is
   * pending.
   */
  public DataMode getDataSource(boolean isFinal)
  {
    if (isFinal)
      return resultMode;
    if (!resultMode.isPending())
      return resultMode;
    else
      return null;
  }

  public DataMode getDataSourceAlt(boolean isFinal)
  {
    return getDataSource(isFinal);
  }

  public int getKindCode()
  {
    // Returns the design rotation from the report object's own properties, not from the merged
    // copy.
    return reportObject.getObjectProperties().getRotation();
  }

  protected boolean hasRotation()
  {
    AdornmentProperties adornments = getAdornments();
    // Requires adornments to be present and a non-zero rotation in the merged properties.
    return (adornments != null) && objectProperties.getRotation() != 0;
  }

  public Cursor getCursor()
  {
    // Objects with display text show a hand cursor, and all others show the default cursor.
    if (reportObject != null && reportObject.hasDisplayText())
    {
      return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    return Cursor.getDefaultCursor();
  }

  public AlignmentType getHorizontalAlign()
  {
    ReportObjectProperties elementProps = null;

    // Falls back to the report object's own properties when no merged properties were set.
    if (null == objectProperties)
    {
      elementProps = reportObject.getObjectProperties();
    }
    else
    {
      elementProps = objectProperties;
    }

    AlignmentType value;

    value = elementProps.getHorizontalAlignment();

    return value;
  }
  
  public boolean isReady ()
  {
      return ready;
  }
  
}
