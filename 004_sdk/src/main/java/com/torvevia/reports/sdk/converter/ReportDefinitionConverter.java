/*
 * Converts a report definition's section layout into an SDK ReportDefinition made of Areas; each
 * area holds Sections, and each section holds converted report objects. toReportDefinition fixes
 * the area order and calls toHeaderFooterArea, toGroupArea or toDetailArea for each area. Each of
 * these sets the kind and format, then toSections converts the sections and hands every report
 * object to the ReportObjectBuilder created in the constructor. Area and section formats copy
 * boolean flags from SectionProperties and attach the same set of condition formulas through
 * toConditionFormulas.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SectionLimits;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.AreaFormat;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.DetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.GroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IAreaFormat;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.IDetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.IGroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IPageAreaFormat;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISectionFormat;
import com.dranetor.sdk.occa.report.definition.PageAreaFormat;
import com.dranetor.sdk.occa.report.definition.ReportDefinition;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.SectionFormat;
import com.dranetor.sdk.occa.report.definition.Sections;

class ReportDefinitionConverter
  extends BaseChartConverter
{
  /**
   * One builder is created per converter and reused for every section, and it must receive the
   * field converter before any section is converted.
   */
  private ReportObjectBuilder objectConverter = null;
  
  static ReportDefinitionConverter create(ReportDocument converterContext)
    throws CrystalException
  {
    return new ReportDefinitionConverter(converterContext);
  }
  
  private ReportDefinitionConverter(ReportDocument converterContext)
    throws CrystalException
  {
    super(converterContext);
    // The builder is bound to the same document as this converter.
    objectConverter = ReportObjectBuilder.create(converterContext);
  }
  
  IReportDefinition toReportDefinition()
    throws CrystalException
  {
    // The field converter is handed to the object builder at the start of each call, before
    // toSections runs, so report objects see the current converter.
    objectConverter.setFieldConverter(fieldConverter);
    IReportDefinition definition = new ReportDefinition();
    com.dranetor.reports.reportdefinition.ReportDefinition report = this.report.getReportDefinition();
    // For a main report with two groups, the order is: report header, page header, group 0 header,
    // group 1 header, detail, group 1 footer, group 0 footer, report footer, page footer, nine
    // areas in all. A subreport gets the same list without the two page areas, seven in all.
    Areas areas = new Areas();
    // This is 1 when isMainReport() is false. The extra getPageAreaPair() header and footer areas
    // are added only when isMainReport() is true.
    int omitExtraAreas = !this.report.isMainReport() ? 1 : 0;
    SectionLayout.ReportAreaPair areaPair = report.getReportAreaPair();
    areas.add(toHeaderFooterArea(areaPair.getHeaderArea()));
    if (omitExtraAreas == 0) {
      areas.add(toHeaderFooterArea(report.getPageAreaPair().getHeaderArea()));
    }
    // The group count is read once and bounds both group loops, so header and footer counts always
    // match.
    int groupCount = report.getGroupAreaPairCount();
    // Group headers go outermost first, from index 0 up to groupCount - 1.
    for (int i = 0; i < groupCount; i++) {
      areas.add(toGroupArea(report.getGroupAreaPair(i), true));
    }
    areas.add(toDetailArea(report.getDetailAreaPair()));
    // Footers run from groupCount down to 1 and read index i - 1, so groups close in reverse order
    // and index 0 comes last. With no groups, neither loop runs.
    for (int i = groupCount; i > 0; i--) {
      areas.add(toGroupArea(report.getGroupAreaPair(i - 1), false));
    }
    // The footers follow the same order as the headers: the getReportAreaPair() footer first, then
    // the getPageAreaPair() footer.
    areas.add(toHeaderFooterArea(areaPair.getFooterArea()));
    if (omitExtraAreas == 0) {
      areas.add(toHeaderFooterArea(report.getPageAreaPair().getFooterArea()));
    }
    definition.setAreas(areas);
    return definition;
  }
  
  /**
   * The header flag selects getHeaderArea() of the group, otherwise getFooterArea(). The
   * keep-together and repeat-header flags come from the group, not the area format.
   */
  private IArea toGroupArea(SectionLayout.GroupAreaPair group, boolean header)
    throws CrystalException
  {
    IArea area = new Area();
    com.dranetor.reports.reportdefinition.Area areaDefinition = header ? group.getHeaderArea() : group.getFooterArea();
    area.setName(areaDefinition.getName());
    area.setKind(header ? AreaSectionKind.groupHeader : AreaSectionKind.groupFooter);
    // The flags shared by all areas are applied first, and the group-only flags are then set on
    // the same format.
    GroupAreaFormat format = new GroupAreaFormat();
    applyAreaFormat(format, areaDefinition.getFormat());
    ((IGroupAreaFormat)format).setEnableKeepGroupTogether(group.isKeepTogether());
    ((IGroupAreaFormat)format).setEnableRepeatGroupHeader(group.isRepeatHeader());
    area.setFormat(format);
    area.setSections(toSections(areaDefinition));
    return area;
  }
  
  private IArea toDetailArea(SectionLayout.DetailAreaPair detail)
    throws CrystalException
  {
    IArea area = new Area();
    // Only the header area of the detail pair is converted; its footer area is not read.
    com.dranetor.reports.reportdefinition.Area areaDefinition = detail.getHeaderArea();
    area.setName(areaDefinition.getName());
    area.setKind(AreaSectionKind.detail);
    DetailAreaFormat format = new DetailAreaFormat();
    applyAreaFormat(format, areaDefinition.getFormat());
    // Multi-column layout is a flag on the detail area's format, but the widths, gaps and
    // direction come from the report-wide section limits. When the flag is false, those detail
    // settings are left unset.
    boolean multipleColumns = areaDefinition.getFormat().isMultiColumn();
    ((IDetailAreaFormat)format).setEnableMultipleColumnFormatting(multipleColumns);
    if (multipleColumns)
    {
      SectionLimits columnLayout = report.getReportDefinition().getSectionLimits();
      ((IDetailAreaFormat)format).setEnableFormatGroupWithMultipleColumn(columnLayout.isExtended());
      ((IDetailAreaFormat)format).setDetailWidth(columnLayout.getDetailWidth());
      ((IDetailAreaFormat)format).setHorizontalGap(columnLayout.getColumnGap());
      ((IDetailAreaFormat)format).setVerticalGap(columnLayout.getSpacing());
      ((IDetailAreaFormat)format).setDetailPrintDirection(ReportTypeConverter.toDetailPrintDirection(columnLayout.getPrintDirection()));
    }
    area.setFormat(format);
    area.setSections(toSections(areaDefinition));
    return area;
  }
  
  private IArea toHeaderFooterArea(com.dranetor.reports.reportdefinition.Area areaDefinition)
    throws CrystalException
  {
    IArea area = new Area();
    area.setName(areaDefinition.getName());
    SectionProperties areaFormat = areaDefinition.getFormat();
    // The format is declared as Object and cast to IAreaFormat after the switch, because the two
    // cases build different format classes.
    Object format;
    // Code 1 gives page areas and code 2 gives report areas; isHeaderArea() decides header or
    // footer. Any other code trips the assertion and returns null.
    switch (areaDefinition.getAreaType().getCode())
    {
    case 1: 
      IPageAreaFormat pageFormat = new PageAreaFormat();
      if (areaDefinition.isHeaderArea())
      {
        area.setKind(AreaSectionKind.pageHeader);
      }
      else
      {
        area.setKind(AreaSectionKind.pageFooter);
        // Reserving the minimum page footer is copied only for page footers; page headers never
        // set it.
        pageFormat.setEnableReserveMinimumPageFooter(areaFormat.isReserveMinimumPageFooter());
      }
      format = pageFormat;
      break;
    case 2: 
      // Report areas use a plain AreaFormat with no extra settings.
      area.setKind(areaDefinition.isHeaderArea() ? AreaSectionKind.reportHeader : AreaSectionKind.reportFooter);
      format = new AreaFormat();
      break;
    default: 
      com.dranetor.reports.common.CommonUtil.Assert.check(false);
      return null;
    }
    // Shared flags and condition formulas are applied to whichever format the switch built, and
    // the sections are converted after that.
    applyAreaFormat((IAreaFormat)format, areaFormat);
    area.setFormat((IAreaFormat)format);
    area.setSections(toSections(areaDefinition));
    return area;
  }
  
  private Sections toSections(com.dranetor.reports.reportdefinition.Area areaDefinition)
    throws CrystalException
  {
    // Sections keep the area's index order.
    Sections sections = new Sections();
    int count = areaDefinition.getSectionCount();
    for (int i = 0; i < count; i++) {
      sections.add(toSection(areaDefinition.getSection(i)));
    }
    return sections;
  }
  
  private ISection toSection(com.dranetor.reports.reportdefinition.ReportSection sectionDefinition)
    throws CrystalException
  {
    Section section = new Section();
    // The section kind comes from the section's own code and header flag, not from the area that
    // holds it. toAreaSectionKind throws for an unknown code.
    section.setKind(toAreaSectionKind(sectionDefinition.getSectionCode().getAreaKind(), sectionDefinition.isHeader()));
    section.setName(sectionDefinition.getName());
    ReportObjects objects = new ReportObjects();
    int count = sectionDefinition.getObjectCount();
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        objects.add(objectConverter.toReportObject(sectionDefinition.getObject(i)));
      }
    }
    section.setReportObjects(objects);
    // Objects are converted in index order before the section format is built, and an exception
    // from the object builder propagates out of the whole conversion.
    section.setFormat(toSectionFormat(sectionDefinition.getSectionProperties()));
    section.setHeight(sectionDefinition.getHeight());
    section.setWidth(sectionDefinition.getWidth());
    return section;
  }
  
  /**
   * Sets the flags that areas share, including hide-for-drill-down, which section formats do not
   * get. Sections instead get suppress-if-blank, underlay, relative positions, colour and CSS
   * class in toSectionFormat.
   */
  private void applyAreaFormat(IAreaFormat format, SectionProperties sourceFormat)
  {
    format.setEnableKeepTogether(sourceFormat.isKeepTogether());
    format.setEnableNewPageBefore(sourceFormat.isNewPageBefore());
    format.setEnableNewPageAfter(sourceFormat.isNewPageAfter());
    format.setEnableHideForDrillDown(sourceFormat.isHidingArea());
    format.setEnablePrintAtBottomOfPage(sourceFormat.isPrintAtBottomOfPage());
    format.setEnableSuppress(sourceFormat.isSuppressed());
    format.setEnableResetPageNumberAfter(sourceFormat.isResetPageNAfter());
    format.setConditionFormulas(toConditionFormulas(sourceFormat));
  }
  
  /**
   * A new SectionFormat is built for each section, so no format object is shared between sections.
   */
  private ISectionFormat toSectionFormat(SectionProperties sourceFormat)
  {
    ISectionFormat format = new SectionFormat();
    format.setEnableKeepTogether(sourceFormat.isKeepTogether());
    format.setEnableNewPageBefore(sourceFormat.isNewPageBefore());
    format.setEnableNewPageAfter(sourceFormat.isNewPageAfter());
    format.setEnablePrintAtBottomOfPage(sourceFormat.isPrintAtBottomOfPage());
    format.setEnableResetPageNumberAfter(sourceFormat.isResetPageNAfter());
    format.setEnableSuppress(sourceFormat.isSuppressed());
    format.setEnableSuppressIfBlank(sourceFormat.isSuppressBlankSection());
    format.setEnableUnderlaySection(sourceFormat.isUnderlaySection());
    format.setEnableRelativePositions(sourceFormat.isRelativePositions());
    format.setBackgroundColor(ReportTypeConverter.withDefaultColor(sourceFormat.getBackColour()));
    format.setCssClass(sourceFormat.getCssClass());
    format.setConditionFormulas(toConditionFormulas(sourceFormat));
    return format;
  }
  
  /**
   * Looks up eleven formulas by fixed property name and stores each one under its matching type,
   * whether or not the source has one; what a missing formula becomes is left to
   * createConditionFormula. Areas receive the full set too, including the suppress-if-blank,
   * underlay and CSS entries.
   */
  private SectionAreaFormatConditionFormulas toConditionFormulas(SectionProperties sourceFormat)
  {
    SectionAreaFormatConditionFormulas formulas = new SectionAreaFormatConditionFormulas();
    IConditionFormula backgroundColor = FormulaConverter.createConditionFormula(sourceFormat.getFormula("backColour"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.backgroundColor, backgroundColor);
    IConditionFormula hideForDrillDown = FormulaConverter.createConditionFormula(sourceFormat.getFormula("hideArea"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.enableHideForDrillDown, hideForDrillDown);
    IConditionFormula keepTogether = FormulaConverter.createConditionFormula(sourceFormat.getFormula("keepTogether"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.enableKeepTogether, keepTogether);
    IConditionFormula newPageAfter = FormulaConverter.createConditionFormula(sourceFormat.getFormula("newPageAfter"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.enableNewPageAfter, newPageAfter);
    IConditionFormula newPageBefore = FormulaConverter.createConditionFormula(sourceFormat.getFormula("newPageBefore"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.enableNewPageBefore, newPageBefore);
    IConditionFormula printAtBottomOfPage = FormulaConverter.createConditionFormula(sourceFormat.getFormula("printAtBottomOfPage"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.enablePrintAtBottomOfPage, printAtBottomOfPage);
    IConditionFormula resetPageNumberAfter = FormulaConverter.createConditionFormula(sourceFormat.getFormula("resetPageNAfter"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.enableResetPageNumberAfter, resetPageNumberAfter);
    IConditionFormula suppress = FormulaConverter.createConditionFormula(sourceFormat.getFormula("suppress"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.enableSuppress, suppress);
    IConditionFormula suppressIfBlank = FormulaConverter.createConditionFormula(sourceFormat.getFormula("suppressBlankSection"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.enableSuppressIfBlank, suppressIfBlank);
    IConditionFormula underlaySection = FormulaConverter.createConditionFormula(sourceFormat.getFormula("underlaySection"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.enableUnderlaySection, underlaySection);
    IConditionFormula cssClass = FormulaConverter.createConditionFormula(sourceFormat.getFormula("cssClass"));
    formulas.setFormula(SectionAreaFormatConditionFormulaType.cssClass, cssClass);
    return formulas;
  }
  
  /**
   * Codes 1 to 4 map to the page, report, group and detail kinds, and detail ignores the header
   * flag. An unknown code is logged and throws IllegalArgumentException, whereas
   * toHeaderFooterArea asserts and returns null.
   */
  private AreaSectionKind toAreaSectionKind(com.dranetor.reports.common.enums.AreaKind areaPairKind, boolean header)
  {
    switch (areaPairKind.getCode())
    {
    case 1: 
      return header ? AreaSectionKind.pageHeader : AreaSectionKind.pageFooter;
    case 2: 
      return header ? AreaSectionKind.reportHeader : AreaSectionKind.reportFooter;
    case 3: 
      return header ? AreaSectionKind.groupHeader : AreaSectionKind.groupFooter;
    case 4: 
      return AreaSectionKind.detail;
    default: 
      BaseChartConverter.logger.error("Cannot map unknown area pair kind");
      throw new IllegalArgumentException();
    }
  }
}
