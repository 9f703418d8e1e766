/*
 * Places a chart in a report section, with the chart's data held as the object's area, a
 * ChartFieldLabels that most chart accessors delegate to. The object is written and read in two
 * layouts: writeTo with loadFromStream, and the record-framed writeContent with readWrappedBlock.
 * Both layouts also carry size2. createDefault assembles a new chart from a style, and afterLoad
 * reattaches the section's area pair and refreshes the chart's document.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GraphObject extends DrawingObjectBase implements ChartObject
{
   static final String graphName = "Graph";
   /**
    * Extra size kept beside the base content. It is ZERO_SIZE for the section-only constructor and
    * 1440 by 1440 for the chart constructor, and both stream layouts write and read it.
    */
   private TwipSize size2;

   GraphObject(ReportSection section) {
      super(section);
      this.size2 = TwipSize.ZERO_SIZE;
   }

   GraphObject(ReportSection section, ChartFieldLabels chart) {
      super(section, chart);
      this.size2 = new TwipSize(1440, 1440);
      if (section != null) {
         this.getId();
      }

   }

   /** the chart's identifying name (its object name). */
   String getId() {
      return this.getObjectName();
   }

   /** brings the chart's data (node and default titles) up to date. */
   void update() {
      this.getGraphData().refresh();
   }

   public boolean isChartObject() {
      return true;
   }

   /**
    * Casts the area held by the base class, so it assumes that area is a ChartFieldLabels.
    */
   public ChartFieldLabels getGraphData() {
      return (ChartFieldLabels)super.getArea();
   }

   public ChartNode getChartNode() {
      return this.getGraphData().getChartNode();
   }

   /**
    * One ChartFieldLabels serves as both the chart definition and the chart format.
    */
   public ChartDefinition getChartDefinition() {
      return this.getGraphData();
   }

   public ChartFormat getChartFormat() {
      return this.getGraphData();
   }

   /**
    * GROUP for a chart drawn from group definitions, HIERARCHICAL_GROUP when one of them groups
    * hierarchically, NONE for any other chart.
    */
   public ChartScope getChartScope() {
      ChartNode node = this.getChartNode();
      if (!(node instanceof GroupDefinition2)) {
         return ChartScope.NONE;
      }
      GroupDefinition2 groups = (GroupDefinition2)node;
      for (int i = 0; i < groups.getConditionCount(); i++) {
         if (groups.getGroupDefinition(i).isGroupHierarchically()) {
            return ChartScope.HIERARCHICAL_GROUP;
         }
      }
      return ChartScope.GROUP;
   }

   /**
    * The fields the chart refers to, each taken in as the options say (only formulas when
    * formulasOnly is set).
    */
   public void collectFields(Set fields, FieldCollectionOptions options) {
      // References are first expanded through each field definition, and the formulasOnly filter
      // is applied only to that expanded set.
      Set references = new HashSet();
      this.collectReferences(references, new TraversalContext());
      Set found = new HashSet();
      for (Iterator it = references.iterator(); it.hasNext(); ) {
         Object reference = it.next();
         if (reference instanceof FieldDefinition2) {
            FieldDefinition2.collectReferences((FieldDefinition2)reference, found, options);
         }
      }
      for (Iterator it = found.iterator(); it.hasNext(); ) {
         Object field = it.next();
         if (!options.formulasOnly || field instanceof ReportFormula) {
            fields.add(field);
         }
      }
   }

   public ChartStyle2 getGraphProperties() {
      return this.getGraphData().getLabels();
   }

   /**
    * Writes the base object, then the chart data, then size2; loadFromStream reads them back in
    * this order.
    */
   public void writeTo(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException {
      super.writeTo(writer);
      this.getGraphData().writeChartData(writer);
      this.size2.saveContentsIn(writer);
   }

   /**
    * The container must be a ReportSection, because the section taken from containerRef supplies
    * the area pair. A fresh ChartFieldLabels is built for the document and filled from the stream.
    */
   void loadFromStream(RecordReader reader, SectionContract container) throws SerializationException, ReportException {
      Assert.check(container instanceof ReportSection);
      super.loadFromStream(reader, container);
      ReportSection section = this.containerRef.get();
      ReportDefinition doc = this.getDocument();
      ChartFieldLabels graphData = new ChartFieldLabels(doc);
      graphData.readChartData(reader);
      this.setArea(graphData);
      this.setContainingAreaPair(section.getAreaPair());
      this.size2 = TwipSize.LoadFrom(reader);
   }

   /**
    * Builds a chart for the section and fills it from the record-framed layout that writeContent
    * produces.
    */
   static ReportObject create(RecordReader reader, ReportDefinition rptDoc, ReportSection section) throws ReportException, SerializationException {
      GraphObject grapObj = new GraphObject(section);
      grapObj.readWrappedBlock(reader, rptDoc, section);
      return grapObj;
   }

   /**
    * The header record holds base content and size2, followed by properties and chart node. An
    * empty closing record ends it. readWrappedBlock expects exactly this layout.
    */
   void writeContent(ObjectWriter writer, ReportDefinition rptDoc) throws ReportException, SerializationException {
      writer.beginRecord(180, 1792, 2);
      super.writeContent(writer, rptDoc);
      this.size2.store(writer);
      writer.endRecord();
      super.writeProperties(writer, rptDoc);
      this.getGraphData().writeChartNode(writer, rptDoc);
      writer.beginRecord(181, 1792, 0);
      writer.endRecord();
   }

   /**
    * Reads the header record and size2, closes that record, and reads the properties. It then
    * checks the record header before and after the chart node, and the chart data is built using
    * the object's size as it stands at that point.
    */
   void readWrappedBlock(RecordReader reader, ReportDefinition rptDoc, ReportSection section) throws ReportException, SerializationException {
      super.readWrappedBlock(reader, rptDoc, section);
      this.size2 = TwipSize.Load(reader);
      reader.endRecord();
      super.readInSection(reader, rptDoc, section);
      reader.readRecordHeader(296, 1792, 181);
      ChartFieldLabels graphData = ChartFieldLabels.create(reader, rptDoc, this.getSize());
      reader.readRecordHeader(181, 1792, 101);
      reader.endRecord();
      this.setArea(graphData);
      this.setContainingAreaPair(section.getAreaPair());
   }

   /**
    * Guards against a chart with no data before refreshing it.
    */
   void afterLoad() {
      this.setContainingAreaPair(this.getSection().getAreaPair());
      if (this.getGraphData() != null) {
         this.getGraphData().refreshDocument();
      }

   }

   /**
    * The chart holder gets the same size, so the chart's document size follows the object.
    */
   void setSize(TwipSize size) {
      super.setSize(size);
      this.getGraphProperties().getChartHolder().setDocumentSize(size);
   }

   /** The kind of object (its object name is getName, from ReportObject). */
   protected String getKindName() {
      return "Graph";
   }

   protected int getTypeCode() {
      return 11;
   }

   /**
    * Returns null when section is null. Otherwise it builds a chart node from the style and a
    * default ChartStyle2 of the given size, with the context set before the defaults are applied.
    * Both go into new chart data, which becomes the area of an object attached to the section.
    */
   static GraphObject createDefault(ReportSection section, ChartStyle chartStyle, ReportContext context, TwipSize size) {
      if (section == null) {
         return null;
      } else {
         ReportDefinition doc = section.getDocument();
         ChartNode chartNode = ChartNode.fromStyle(chartStyle, doc);
         ChartStyle2 defaultChartStyle = new ChartStyle2(doc, size);
         GraphObject newobj = new GraphObject(section);
         ChartFieldLabels chartData = new ChartFieldLabels(doc);
         defaultChartStyle.setContext(context);
         defaultChartStyle.applyDefaults();
         chartData.setLabels(defaultChartStyle);
         chartData.setChartNode(chartNode);
         newobj.setArea(chartData);
         newobj.attachToSection(section);
         return newobj;
      }
   }
}
