/*
 * Records what identifies a summary field so that the field can be found or rebuilt later against
 * a report definition. Every reference keeps the summarized field references, the operation, its
 * parameter, the second group level and a percentage type, plus one locator that depends on its
 * kind: an area-pair code, a cross-tab id, or the name of the graph object or sized section bound
 * to a group. Each of the three private constructors fixes summaryKind, and the static factories
 * turn field definitions into their IDs before calling them. createField resolves the stored
 * references through the report's read context and branches on summaryKind to build a
 * SummaryField2. resolveField hands the reference to the field manager instead.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.SummaryField2.SummaryKind;
import com.dranetor.reports.reportdefinition.SummaryField.OrderType;
import com.dranetor.reports.reportdefinition.SummaryField.PercentageType;

/**
 * Reference to a summary field that is resolved against a report definition. The summary
 * can belong to an area pair, a cross-tab or a value grid; the details needed to locate it
 * again are stored with the reference.
 */
public class SummaryField3 extends FieldReference
{
  private final FieldReference summarizedField;
  private final SummaryOperation summaryOperation;
  private final FieldReference secondSummarizedField;
  private final int summaryOperationParameter;
  private final int secondGroupLevel;
  /**
   * Set only by the area-pair constructor; it is null for cross-tab and value-grid references, and
   * also when create is given a null SectionLayout.
   */
  private AreaPair areaPairCode = null;
  /**
   * -1 means no cross tab. createField looks up a cross tab only when the id differs from -1.
   */
  private int crossTabId = -1;
  private PercentageType percentageSummaryType = PercentageType.NONE;
  /**
   * Stays empty unless the value-grid constructor finds an object bound to the group; createField
   * later looks the object up by this name.
   */
  private String valueGridObjectName= "";
  private final SummaryKind summaryKind;
  /**
   * Only the area-pair constructor overwrites this default, so cross-tab and value-grid references
   * always report ASCENDING.
   */
  private OrderType hierarchicalSummaryType = OrderType.ASCENDING;

  /**
   * Area-pair form: besides the common values it keeps the area code and the order type.
   */
  private SummaryField3(AreaPair areaPairCode,
                       FieldReference summarizedField,
                       SummaryOperation summaryOperation,
                       FieldReference secondSummarizedField,
                       int summaryOperationParameter,
                       int secondGroupLevel,
                       PercentageType percentType, OrderType orderType)
  {
    this.areaPairCode = areaPairCode;
    this.summarizedField = summarizedField;
    this.summaryOperation = summaryOperation;
    this.secondSummarizedField = secondSummarizedField;
    this.summaryOperationParameter = summaryOperationParameter;
    this.secondGroupLevel = secondGroupLevel;
    this.percentageSummaryType = percentType;
    this.summaryKind = SummaryKind.areaPair;
    this.hierarchicalSummaryType = orderType;
  }

  /**
   * Null section layout or field definitions become null references, so an absent second
   * summarized field is stored as null rather than failing here.
   */
  public static SummaryField3 create(
    SectionLayout areaPairCode,
    FieldDefinition2 summarizedField,
    SummaryOperation summaryOperation,
    FieldDefinition2 secondSummarizedField,
    int summaryOperationParameter,
    int secondGroupLevel,
    PercentageType percentType, OrderType orderType)
  {
    return new SummaryField3(
      areaPairCode==null?null:areaPairCode.getAreaCode(),
      summarizedField==null?null:summarizedField.getID(),
      summaryOperation,
      secondSummarizedField==null?null:secondSummarizedField.getID(),
      summaryOperationParameter,
      secondGroupLevel,
      percentType, orderType);
  }

  /**
   * Cross-tab form: the area code stays null and the order type stays at its default.
   */
  private SummaryField3(int xrefCrossTab,
                       FieldReference summarizedField,
                       SummaryOperation summaryOperation,
                       FieldReference secondSummarizedField,
                       int summaryOperationParameter,
                       PercentageType percentType,
                       int secondGroupLevel)
  {
    this.crossTabId = xrefCrossTab;
    this.summarizedField = summarizedField;
    this.summaryOperation = summaryOperation;
    this.secondSummarizedField = secondSummarizedField;
    this.summaryOperationParameter = summaryOperationParameter;
    this.percentageSummaryType = percentType;
    this.secondGroupLevel = secondGroupLevel;
    this.summaryKind = SummaryKind.crossTab;
  }

  /**
   * A null cross tab is stored as id -1. summarizedField is dereferenced without a null check, so
   * it must be non-null here, while secondSummarizedField may be null.
   */
  static SummaryField3 createForCrossTab(CrossTabReportObject xrefCrossTab,
    com.dranetor.reports.reportdefinition.FieldDefinition2 summarizedField,
    SummaryOperation summaryOperation,
    com.dranetor.reports.reportdefinition.FieldDefinition2 secondSummarizedField,
    int summaryOperationParameter,
    PercentageType percentType,
    int secondGroupLevel)
  {
    return new SummaryField3(xrefCrossTab == null ?-1:(int) xrefCrossTab.getId(),
                            summarizedField.getID(),
                            summaryOperation,
                            secondSummarizedField==null?null:secondSummarizedField.getID(),
                            summaryOperationParameter,
                            percentType,
                            secondGroupLevel);
  }

  /**
   * Value-grid form: the bound object is located now and only its name is kept, so the reference
   * can find the group again through the document.
   */
  private SummaryField3(GroupDefinition2 currentGroup,
                       FieldReference summarizedField,
                       SummaryOperation summaryOperation,
                       FieldReference secondSummarizedField,
                       int summaryOperationParameter,
                       int secondGroupLevel,
                       PercentageType percentType)
  {
    // Remember the name of the report object that is bound to the group
    ReportDefinition reportDef = currentGroup.getReportDefinition();
    // Sections and their objects are scanned in order. A graph object is tested before a sized
    // section, and within a section the first object whose chart node equals the group ends that
    // section's scan. With no match the name stays empty.
    int n = reportDef.getSectionCount();
    for (int i=0; i<n; i++)
    {
      ReportSection section = reportDef.getSection(i);
      int m = section.getReportObjectCount();
      for (int x=0; x<m; x++)
      {
        ReportObject ro = section.getReportObject(x);
        if (ro.isGraphObject())
        {
          GraphObject gObj = (GraphObject) ro;
          if (currentGroup.equals(gObj.getChartNode()))
          {
            this.valueGridObjectName = gObj.getName();
            break;
          }
        }
        if (ro.isSizedSection())
        {
          SizedSection ss = (SizedSection) ro;
          if (currentGroup.equals(ss.getChartNode()))
          {
            this.valueGridObjectName = ss.getName();
            break;
          }
        }
      }
    }
    this.summarizedField = summarizedField;
    this.summaryOperation = summaryOperation;
    this.secondSummarizedField = secondSummarizedField;
    this.summaryOperationParameter = summaryOperationParameter;
    this.secondGroupLevel = secondGroupLevel;
    this.percentageSummaryType = percentType;
    this.summaryKind = SummaryKind.detailValueGrid;
  }

  /**
   * Like create, it turns null field definitions into null references and passes the group on for
   * the object scan in the constructor.
   */
  static SummaryField3 createForFormulaField(GroupDefinition2 currentGroup,
    com.dranetor.reports.reportdefinition.FieldDefinition2 summarizedField,
    SummaryOperation summaryOperation,
    com.dranetor.reports.reportdefinition.FieldDefinition2 secondSummarizedField,
    int summaryOperationParameter,
    int secondGroupLevel, PercentageType percentType)
    {
        return new SummaryField3(currentGroup,
                              summarizedField==null?null:summarizedField.getID(),
                            summaryOperation,
                            secondSummarizedField==null?null:secondSummarizedField.getID(),
                            summaryOperationParameter,
                            secondGroupLevel,
                            percentType);
    }

    FieldReference getSummarizedField()
    {
        return this.summarizedField;
    }

    public String toString()
    {
        // Lists every stored value, including the locators of the kinds this reference is not, for
        // example crossTabID=-1 on an area-pair summary.
        StringBuffer toString = new StringBuffer("SummaryFieldID:");

        toString.append("<summarizedFieldID="+(this.summarizedField) +">");
        toString.append("<summaryOperation="+this.summaryOperation +">");
        toString.append("<secondSummarizedFieldID="+this.secondSummarizedField +">");
        toString.append("<summaryOperationParameter="+this.summaryOperationParameter +">");
        toString.append("<secondGroupLevelForPercentage="+this.secondGroupLevel +">");
        toString.append("<areaPairCode="+this.areaPairCode +">");
        toString.append("<crossTabID="+this.crossTabId +">");
        toString.append("<percentageSummaryType="+this.percentageSummaryType +">");
        toString.append("<valueGridObjectName="+this.valueGridObjectName +">");
        toString.append("<summaryKind="+this.summaryKind+">");
        toString.append("<hierarchicalSummarType="+this.hierarchicalSummaryType+">");

        return toString.toString();
    }

    SummaryOperation getSummaryOperation()
    {
        return this.summaryOperation;
    }

    FieldReference getSecondSummarizedField()
    {
        return secondSummarizedField;
    }

    int getSummaryOperationParameter()
    {
        return this.summaryOperationParameter;
    }

    int getSecondGroupLevel()
    {
        return this.secondGroupLevel;
    }

    AreaPair getAreaPairCode()
    {
        return this.areaPairCode;
    }

    int getCrossTabId()
    {
        return this.crossTabId;
    }

    PercentageType getPercentageSummaryType()
    {
        return this.percentageSummaryType;
    }

    String getValueGridObjectName()
    {
        return this.valueGridObjectName;
    }

    boolean isAreaPairSummary()
    {
        return (this.summaryKind==SummaryKind.areaPair);
    }

    boolean isCrossTabSummary()
    {
        return (this.summaryKind==SummaryKind.crossTab);
    }

    boolean isDetailValueGridSummary()
    {
        return (this.summaryKind==SummaryKind.detailValueGrid);
    }

    ObjectKind getTypeCode()
    {
        return ObjectKind.SUMMARY_FIELD;
    }

    /** The report's summary field equal to this one, or null (the field manager looks it up). */
    public FieldDefinition2 resolveField(ReadContext v)
    {
        // The read context is cast to FieldManagerBase, so this works only when the context passed
        // in is one.
        return ((FieldManagerBase) v).createSummaryField(this);
    }

    static FieldReference createUnsupported(RecordReader br) throws ReportException, SerializationException
    {
        throw new UnsupportedOperationException();
    }

    public void applyTo(ObjectWriter bw) throws ReportException, SerializationException
    {
        throw new UnsupportedOperationException();
    }

    SummaryField2 createField(ReportDefinition reportDef)
    {
        // Both field references are resolved first, and the cross tab is looked up before the kind
        // is checked, so each branch has its inputs ready.
        final ReadContext readContext = reportDef.getReadContext();
        FieldDefinition2 summarizedField = readContext.resolveField(this.getSummarizedField());
        CrossTabReportObject crossTab = null;
        if (this.crossTabId != -1)
        {
            // The stored int id is narrowed to short for the lookup; ids come from getId cast to
            // int in createForCrossTab.
            crossTab = reportDef.findCrossTab((short) this.crossTabId);
        }
        FieldDefinition2 secondSummarizedField = readContext.resolveField(this.getSecondSummarizedField());
        SummaryField2 newSummaryField = null;
        if (this.summaryKind==SummaryKind.areaPair)
        {
            // The area pair is found again from its two codes. The stored hierarchicalSummaryType
            // is passed as the order type, and the percentage type is reduced to a flag
            // that is true for anything but NONE.
            newSummaryField = readContext.createAreaPairSummaryField
            (
                reportDef.findAreaPair(this.getAreaPairCode().getFirst(), this.getAreaPairCode().getSecond()),
                summarizedField,
                this.getSummaryOperation(),
                secondSummarizedField,
                this.getSummaryOperationParameter(),
                this.hierarchicalSummaryType,
                this.getSecondGroupLevel(),
                this.getPercentageSummaryType()!=PercentageType.NONE
            );
        } else if (this.summaryKind==SummaryKind.crossTab)
        {
            // Unlike the area-pair branch, the full percentage type is passed here, and the order
            // type is not passed. crossTab is null when the id was -1.
            newSummaryField = readContext.createCrossTabSummaryField
            (
                crossTab,
                summarizedField,
                this.getSummaryOperation(),
                secondSummarizedField,
                this.getSummaryOperationParameter(),
                this.getPercentageSummaryType(),
                this.getSecondGroupLevel()
            );
        } else if (this.summaryKind==SummaryKind.detailValueGrid)
        {
            // The bound object is found by its stored name in the document. The asserts require
            // that it exists and that its chart node is a GroupDefinition2.
            ReportObjectBase gObj = lookupValueGridBinding(reportDef);
            CommonUtil.Assert.isTrue(gObj!=null);
            ChartNode currentGroup = gObj.getChartNode();
            CommonUtil.Assert.isTrue(currentGroup instanceof GroupDefinition2);
            GroupDefinition2 group = (GroupDefinition2)currentGroup;

            // A candidate field is built for the group from the stored values, so it can be
            // compared with the group's existing summaries.
            SummaryField2 auxField = new SummaryField2(
                                        (FieldManagerBase) readContext,
                                        group,
                                        summarizedField,
                                        this.summaryOperation,
                                        secondSummarizedField,
                                        this.summaryOperationParameter,
                                        this.secondGroupLevel,
                                        this.getPercentageSummaryType());

            // Reuse an equal summary field the group already holds
            int findOriginal = group.indexOfSummary(auxField);
            // A negative index means the group holds no equal summary, so the new candidate is
            // returned as is.
            if (findOriginal<0)
            {
                return auxField;
            } else
            {
                // Otherwise the group's own instance is returned, so callers share the field the
                // group already holds rather than a copy.
                newSummaryField = (SummaryField2) group.getSummaryField(findOriginal).getField();
            }
        }

        return newSummaryField;
    }

    private ReportObjectBase lookupValueGridBinding (ReportDefinition reportDef)
    {
        // The named object is cast to ReportObjectBase; an empty name is looked up like any other.
        return (ReportObjectBase)reportDef.getDocument().findNamedObject
        (
            this.valueGridObjectName
        );
    }

    public OrderType getHierarchicalSummaryType()
    {
        return hierarchicalSummaryType;
    }
}
