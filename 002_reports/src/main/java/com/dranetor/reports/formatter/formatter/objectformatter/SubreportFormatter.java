/*
 * Formats an on-demand subreport placeholder. Its text is the subreport's on-demand name, laid out
 * and split across pages like other cuttable text, and it shows the predefined cursor 12,
 * Cursor.HAND_CURSOR. The font colour and subreport links are resolved against the source cell
 * range once, at construction. encapsulate writes three parts in order: a reference record with
 * the fragment's start offset, the laid-out text for the current cut, and the object's own record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.border.LayoutRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.formatter.formatter.encapsulation.SplitMode;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattedText;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportProperties;

import java.awt.Cursor;

public class SubreportFormatter
  extends CuttableFormatter
  implements CursorSource
{
  private final FontColourProperties fontColor;
  private final SubreportProperties subreportInfo;

  protected SubreportFormatter(Boundary box, Boundary ref, SubreportObject object, CellRange source)
    throws FormatterException
  {
    super(box, ref, object, source);
    try {
      // A FieldException while resolving either value is logged and rethrown as a
      // FormatterException.
      this.fontColor = object.getFontColourProperties().resolveWith(source);
      this.subreportInfo = object.getSubreportLinks().cloneWith(source);
    } catch (FieldException ex) {
      this.formatLogger.logException(ex);
      throw new FormatterException(ex);
    }
  }

  public String toString()
  {
    return "Formatted on-demand subreport object (" + this.reportObject.getObjectName() + ")";
  }

  public SubreportObject getSubreport() {
    return (SubreportObject)getReportObject();
  }

  protected FormattedText createReportSection(CellRange source) throws FormatterException
  {
    // The text is the on-demand name, taken uninterpreted in this object's font colour.
    return FormattedText.createInterpreted(this.subreportInfo
      .getOnDemandName(), this.fontColor, 0, null, this.reportObject
      .getDocument(), StringFieldProperties.TextInterpretationType.uninterpreted);
  }

  public String getSubreportName()
  {
    return getSubreport().getSubreportName();
  }

  public String getSubreportPath() {
    return this.subreportInfo.getTabName();
  }

  public void accept(FormatterState context) throws EncapsulationException
  {
    // The base accept runs with the context disabled, and the earlier enabled state is restored
    // afterwards. This object's own font colour is then added under that state; encapsulate later
    // looks up its index.
    boolean save = context.isEnabled();
    context.setEnabled(false);
    super.accept(context);
    context.setEnabled(save);
    context.addFontColour(this.fontColor);
  }

  public void encapsulate(FormatterState context, ObjectWriter writer) throws EncapsulationException, SerializationException
  {
    writer.startRecord(96, context.getVersion(), 2);
    // The first record holds the subreport object's index and the layout offset where this
    // fragment's text begins.
    int repIndex = context.getReportObjectIndex(getSubreport());

    Assert.isTrue(repIndex != -1, "Subreport object not found in encapInfo");

    writer.writeInt16(repIndex);

    int dataOffset = 0;
    int cutStart = 0;
    int cutLength = 0;
    // A fragment below the text writes a zero start and length, as does an uncut first fragment
    // starting at index 0.
    if (!isCutBelowText()) {
      cutStart = getCutStart();
      cutLength = getCutLength();
    }

    if (cutStart > 0) {
      RunList layout = getPageLayout();
      dataOffset = layout.getPosition(cutStart, false);
    }

    writer.writeInt32(dataOffset);

    writer.endRecord();

    // Writes only the runs from cutStart for cutLength, in continue mode.
    LayoutRenderer layout = new LayoutRenderer(getPageLayout());
    layout.encapsulate(context, writer, SplitMode.CONTINUE, cutStart, cutLength);

    writer.startRecord(80, context.getVersion(), 2);
    super.encapsulate(context, writer);
    // The font colour must have been registered by accept, or its index is missing.
    int fcIndex = context.getFontColourIndex(this.fontColor);
    Assert.isTrue(fcIndex != -1, "Font colour not found in encapInfo");

    writer.writeInt16(fcIndex);
    writer.write(this.subreportInfo.getOnDemandName());
    writer.write(this.subreportInfo.getTabName());

    writeCaption(writer);
    writer.write(getAdornment());
    encodeConditionalFormat(context, writer);
    writer.endRecord();
  }

  public Cursor getCursor() {
    return Cursor.getPredefinedCursor(12);
  }

  int getTopOffset() {
    // Subreport text is always laid out from the top, with no offset.
    return 0;
  }
}
