/*
 * Represents an OLAP grid on a report section. A GridLayout installed as the object's children
 * holds the row, column and span elements, and a GenericObject holds the grid's content. load
 * builds the object, and readGrid reads its header record; readCells then fills the rows, columns,
 * spans and content, after which the grid registers with the report definition and lays itself
 * out. The layout grows the object to make room for the content according to its placement.
 * Overlap checks and locator lookups fall through to the content when the base class declines.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.sofa.ISCOViewpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OlapGridObject extends CrossTabBase {
   /**
    * Size of the grid itself; layoutChildren resets it to getSize() before the content's placement
    * may enlarge the object.
    */
   private TwipSize gridSize;
   /**
    * Set by readCells from the stream and null before that, in which case getRowCount2 returns 0
    * and getCell returns null.
    */
   private GenericObject gridContent;
   private boolean showGridLines = true;
   private GridStyle gridStyle = null;
   /**
    * Its read in readGrid returns the flag that picks which closing record is expected after the
    * cells.
    */
   private OlapViewpointStore viewpointStore = new OlapViewpointStore();
   private static final String KIND_NAME = "OlapGrid";

   public OlapGridObject(ReportSection rSect) {
      super(rSect);
   }

   public OlapGridObject(ReportSection rSect, ReportObjectProperties rop, AdornmentProperties ap) {
      super(rSect, rop, ap);
   }

   protected String getKindName() {
      return "OlapGrid";
   }

   protected int getKindCode() {
      return 10;
   }

   /** the gap between the grid's columns (its metrics). */
   short getSpacingValue() {
      return (short)this.getAxisSpacing(GridSpacing.Kind.COLUMN_GAP);
   }

   /** the grid's loaded formulas are pointed at it (resolveFormulas). */
   void resolveFields() {
      this.resolveFormulas();
   }

   /** once its fields are resolved, the content is built again under the report's options. */
   void initialize() {
      this.invalidate();
   }

   /** the content is built again and the grid laid out anew. */
   void refresh() {
      this.invalidate();
      this.layoutChildren();
   }

   /** renames the field in the group options of the grid's grouped rows and columns (as a cross-tab's groups). */
   void renameField(String oldName, String newName, FieldKind type) {
      // Without a grid model there are no group options to update.
      GridLayout gl = this.getGridModel();
      if (gl == null) {
         return;
      }
      // Rows and columns are scanned the same way, and only ObjectFormat elements that have group
      // options are renamed; other elements are skipped.
      List[] lists = { gl.getRows(), gl.getColumns() };
      for (int l = 0; l < lists.length; ++l) {
         for (int i = 0; i < lists[l].size(); ++i) {
            Object element = lists[l].get(i);
            if (element instanceof ObjectFormat && ((ObjectFormat)element).getGroupOptions() != null) {
               ((ObjectFormat)element).getGroupOptions().renameField(oldName, newName, type);
            }
         }
      }
   }

   short getSpacing() {
      return this.getSpacingValue();
   }

   /**
    * When the base class refuses, the grid still accepts its own content object, and anything the
    * content itself accepts.
    */
   boolean canOverlap(ReportObject other) {
      boolean sup = super.canOverlap(other);
      CommonUtil.Assert.check(this.gridContent != null);
      if (!sup && this.gridContent != null) {
    	  if (((Object) this.gridContent).equals(other)) {
    	        return true;
    	     } else {
    	        return this.gridContent.canOverlap(other);
    	     }
      } else {
         return sup;
      }
   }

   boolean canOverlapWith(ReportObject vsObj, ObjectLocator locator) {
      boolean sup = super.canOverlapWith(vsObj, locator);
      if (sup) {
         return sup;
      } else {
         CommonUtil.Assert.check(this.gridContent != null);
         if (this.gridContent == null) {
            return false;
         } else if (((Object) this.gridContent).equals(vsObj)) {
            // Marks the locator so that a later findObjectFor with index -1 returns the content
            // object itself.
            locator.matched = true;
            return true;
         } else {
            return this.gridContent.canOverlapWith(vsObj, locator);
         }
      }
   }

   ReportObject findObjectFor(ObjectLocator locator) {
      ReportObject found = super.findObjectFor(locator);
      if (found != null) {
         return found;
      } else {
         CommonUtil.Assert.check(this.gridContent != null);
         // A locator that canOverlapWith matched on the content, with index -1, means the content
         // object; any other locator is searched inside the content.
         if (locator.matched) {
            if (locator.index == -1) {
               return this.gridContent;
            }
         }

         return this.gridContent.findObjectFor(locator);
      }
   }

   public int getRowCount2() {
      return this.gridContent != null ? this.gridContent.getCellCount() : 0;
   }

   public GridCell getCell(int row) {
      return this.gridContent != null ? this.gridContent.getCell(row) : null;
   }

   void setGridStyle(GridStyle style) {
      this.gridStyle = style;
   }

   void setViewpoint(ISCOViewpoint vp) {
      this.viewpointStore.setViewpoint(vp);
   }

   /**
    * Always throws ReportLoadException, so the grid is not written through this method.
    */
   public void serialize(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException {
      throw new ReportLoadException();
   }

   /**
    * Reads nothing from the reader; the grid's data is read through load and readGrid.
    */
   void loadFromStream(RecordReader reader, SectionContract pSect) throws SerializationException, ReportException {
   }

   public boolean isOlapObject() {
      return true;
   }

   GridLayout getGridModel() {
      return (GridLayout)this.container;
   }

   /**
    * Listeners hear of the deletion first. While the object still belongs to a report definition,
    * it leaves the layout tree and the definition's grid registry. The base dispose runs last.
    */
   public void dispose() {
      this.notifyChange(ChangeEvent.OBJECT_DELETED);
      ReportDefinition rDef = this.getDocument();
      if (rDef != null) {
         ReportLayoutNode rootNode = rDef.getReportDocument().getLayoutRoot();
         if (rootNode != null) {
            rootNode.removeObject(this);
         }

         rDef.unregisterOlapGrid(this);
      }

      super.dispose();
   }

   /**
    * Field references from the grid's keys and content are gathered only on recursive traversals,
    * and null keys are skipped.
    */
   public void collectReferences(Set collector, TraversalContext context) {
      super.collectReferences(collector, context);
      if (context.recursive) {
         GridLayout gl = (GridLayout)this.container;
         int count = gl.getFieldKeyCount();

         for(int b = 0; b < count; ++b) {
            ObjectKey key = gl.getFieldKey(b);
            if (key != null) {
               FieldDefinition.collectFieldReferences(key.getField(), collector, context);
            }
         }

         if (this.gridContent != null) {
            this.gridContent.collectReferences(collector, context);
         }
      }

   }

   boolean showGridLines() {
      return this.showGridLines;
   }

   /**
    * On either failure the partly read grid is logged, disposed so that it leaves the layout tree
    * and registry, and the same exception is rethrown; only a fully read grid is returned.
    */
   static ReportObject load(RecordReader recordReader, ReportDefinition reportDefinition, ReportSection reportSection) throws ReportException, SerializationException {
      OlapGridObject gridObj = new OlapGridObject(reportSection);

      try {
         gridObj.readGrid(recordReader, reportSection, reportDefinition);
         return gridObj;
      } catch (SerializationException serializationError) {
         ErrorLog.log(serializationError);
         gridObj.dispose();
         throw serializationError;
      } catch (ReportException reportError) {
         ErrorLog.log(reportError);
         gridObj.dispose();
         throw reportError;
      }
   }

   /**
    * Replaces the children with an empty GridLayout over fresh GridData, owned by this grid;
    * readGrid calls this first so that the assertion on getGridModel finds a model to fill.
    */
   void onLayoutChanged() {
      GridData data = new GridData();
      GridLayout layout = new GridLayout(data);
      layout.setOwner(this);
      this.setChildren(layout);
   }

   /**
    * Reads the header record in a fixed order: the object header, the grid-lines flag, the
    * content's default format id, the grid style index, two counts that must be zero, two counted
    * int lists and then optional trailing fields. After endRecord come the cells, then a closing
    * record; only then does the grid register and lay out.
    */
   void readGrid(RecordReader recordReader, ReportSection reportSection, ReportDefinition reportDefinition) throws ReportException, SerializationException {
      this.onLayoutChanged();
      super.readObjectHeader(recordReader, reportDefinition);
      GridLayout gl = this.getGridModel();
      CommonUtil.Assert.check(gl != null);
      this.showGridLines = recordReader.readBoolean();
      int formatID = recordReader.readInt();
      int nCol = recordReader.readInt();
      // The int read here selects a style from the report's grid styles by index.
      this.gridStyle = reportDefinition.getGridStyles().getStyle(nCol);
      int gridGroupNum = recordReader.readInt();
      int areaNum = recordReader.readInt();
      int nbDetailSpans = recordReader.readInt();
      List detailSpanDefList = new ArrayList();

      // Each list is a count followed by that many ints; all of them must be read to keep the
      // reader in step with the fields that follow.
      for(int i = 0; i < nbDetailSpans; ++i) {
         int spanDef = recordReader.readInt();
         detailSpanDefList.add(new Integer(spanDef));
      }

      int nbDetailCells = recordReader.readInt();
      List detailCellDefList = new ArrayList();

      for(int i = 0; i < nbDetailCells; ++i) {
         int cellDef = recordReader.readInt();
         detailCellDefList.add(new Integer(cellDef));
      }

      // The size is optional at the end of the record; without it the grid takes the object's
      // current size.
      if (recordReader.remaining() > 0) {
         this.gridSize = TwipSize.LoadFrom(recordReader);
      } else {
         this.gridSize = this.getSize();
      }

      boolean hasAltFormat = this.viewpointStore.read(recordReader);
      List flayouts = new ArrayList();
      List dlayouts = new ArrayList();
      ArrayList dFrameStyleDef = new ArrayList();
      ArrayList dFrameStyles = new ArrayList();
      // The frame-style block is present only if bytes remain and its flag is true. It holds two
      // counted FrameStyle lists (column styles, then row styles) and two counted index lists
      // (column indices, then row indices), matching the order in which readCells receives them.
      if (recordReader.remaining() > 0 && recordReader.readBoolean()) {
         int frameStyleCount = recordReader.readInt();

         for(int frameStyle = 0; frameStyle < frameStyleCount; ++frameStyle) {
            flayouts.add(FrameStyle.read(recordReader));
         }

         int format = recordReader.readInt();

         for(int n = 0; n < format; ++n) {
            dlayouts.add(FrameStyle.read(recordReader));
         }

         int n = recordReader.readInt();

         for(int k = 0; k < n; ++k) {
            int styleIndex = recordReader.readInt();
            dFrameStyleDef.add(new Integer(styleIndex));
         }

         int k = recordReader.readInt();

         for(int ch = 0; ch < k; ++ch) {
            int cStyle = recordReader.readInt();
            dFrameStyles.add(new Integer(cStyle));
         }
      }

      // An optional span count; readCells reads that many spans, so it must be set before the
      // cells are read.
      if (recordReader.remaining() > 0) {
         gl.setSpanCount(recordReader.readInt());
      }

      recordReader.endRecord();
      CommonUtil.Assert.check(gridGroupNum == 0);
      CommonUtil.Assert.check(areaNum == 0);
      this.readCells(recordReader, reportSection, reportDefinition, null, flayouts, dFrameStyleDef, dlayouts, dFrameStyles, formatID);
      // The flag returned by the viewpoint store decides which closing record tag readRecord
      // expects.
      if (hasAltFormat) {
         recordReader.readRecord(354, 1792, 101);
      } else {
         recordReader.readRecord(188, 1792, 101);
      }

      recordReader.endRecord();
      // Registration happens only after a complete read; dispose undoes it.
      reportDefinition.registerOlapGrid(this);
      this.layoutChildren();
   }

   /**
    * Reads the base properties, then as many rows, columns and spans as the grid model reports,
    * then the content and the layout, in that order. Each element replaces the entry at its index
    * in the model's list. Row and column styles are looked up by position through frameStyleAt,
    * and only when the matching style list is non-empty.
    */
   void readCells(RecordReader recordReader, ReportSection reportSection, ReportDefinition reportDefinition, SectionLayout.GroupAreaPair edGroupAreaPair, List frameStyleList, List frameStyleDefList, List dFrameStyleList, List formatIDList, int defaultFormatId) throws SerializationException, ReportException {
	  super.readProperties(recordReader, reportDefinition, reportSection);
      GridLayout gl = this.getGridModel();
      int rnum = gl.getRowCount();
      int cNum = gl.getColumnCount();
      int dsNum = gl.getSpanCount();

      int b;
      Frame element;
      for(b = 0; b < rnum; ++b) {
         element = Frame.readElement(recordReader, gl, edGroupAreaPair);
         // List.set needs an existing index, so the model's rows list must already hold rnum
         // entries; the same holds for columns and spans below.
         gl.getRows().set(b, element);
         if (dFrameStyleList.size() > 0) {
            FrameStyle rowStyle = frameStyleAt(dFrameStyleList, formatIDList, b);
            if (rowStyle != null) {
               element.setFrameStyle(rowStyle);
            }
         }
      }

      EmbeddedFieldStyle cell;
      for(b = 0; b < cNum; ++b) {
         cell = EmbeddedFieldStyle.create(recordReader, gl, edGroupAreaPair);
         CommonUtil.Assert.check(cell != null);
         gl.getColumns().set(b, cell);
         if (frameStyleList.size() > 0) {
            FrameStyle columnStyle = frameStyleAt(frameStyleList, frameStyleDefList, b);
            if (columnStyle != null) {
               cell.setFrameStyle(columnStyle);
            }
         }
      }

      GridSpan span;
      for(b = 0; b < dsNum; ++b) {
         span = GridSpan.read(recordReader, gl);
         CommonUtil.Assert.check(span != null);
         gl.getSpans().set(b, span);
      }

      // The content receives the default format id read in the header, and the grid layout is read
      // after it.
      this.gridContent = GenericObject.read(recordReader, reportDefinition, this, defaultFormatId);
      gl.readLayout(recordReader, reportDefinition);
   }

   /**
    * Two-step lookup: position indexes the index list, and that entry indexes the style list; out
    * of range at either step gives null, so the element keeps its style. Example: with indices [2,
    * -1] and three styles, position 0 gives styles[2], while position 1 or 5 gives null.
    */
   private static FrameStyle frameStyleAt(List styles, List indices, int position) {
      if (position < 0 || position >= indices.size()) {
         return null;
      }
      int index = ((Integer)indices.get(position)).intValue();
      return index >= 0 && index < styles.size() ? (FrameStyle)styles.get(index) : null;
   }

   /**
    * The base layout runs first and its size is saved as gridSize. Placement 0 keeps that size.
    * Placement 1 sets the height to getHeight3() plus the content's height and the width to the
    * larger of the two widths; for example, widths 3000 and 4000 give 4000. Placement 2 sets the
    * width to size.cx plus the content's width and the height to the larger of the two heights.
    * Children are positioned last, with the final size.
    */
   void layoutChildren() {
      super.layoutChildren();
      this.gridSize = this.getSize();
      if (this.gridContent != null) {
         this.gridContent.prepareLayout();
         TwipSize fcSize = this.gridContent.getSizeInfo().getSize();
         switch(this.gridContent.getPlacement().getValue()) {
         case 0:
         default:
            break;
         case 1:
            int gridWidth = this.getHeight3() + fcSize.cy;
            int fcWidth = this.gridSize.cx > fcSize.cx ? this.gridSize.cx : fcSize.cx;
            this.setSize(new TwipSize(fcWidth, gridWidth));
            break;
         case 2:
            int gridHeight = this.size.cx + fcSize.cx;
            int fcHeight = this.gridSize.cy > fcSize.cy ? this.gridSize.cy : fcSize.cy;
            this.setSize(new TwipSize(gridHeight, fcHeight));
         }
      }

      this.positionChildren();
   }

   /**
    * The content is positioned before the base class positions the other children.
    */
   protected void positionChildren() {
      if (this.gridContent != null) {
         this.gridContent.positionContent();
      }

      super.positionChildren();
   }

   int getMaxDepth() {
      return this.getGridModel().getMaxDepth();
   }

   int getRowLimit() {
      return this.getGridModel().getRowLimit();
   }

   /**
    * With auto width the width is computed from the column levels, otherwise sectionSpan is used;
    * getMaximumHeight does the same with row levels and crossSpan.
    */
   public int getMinimumWidth() {
      return this.getGridModel().getMetrics().isAutoWidth() ? this.computeWidth() : this.sectionSpan;
   }

   public int getMaximumHeight() {
      return this.getGridModel().getMetrics().isAutoHeight() ? this.computeHeight() : this.crossSpan;
   }

   private int computeHeight() {
      return this.computeExtent(false);
   }

   private int computeWidth() {
      return this.computeExtent(true);
   }

   // Sums the widest cell of each level, each cell offset by its indent within the level, plus gaps and edges.
   private int computeExtent(boolean horizontal) {
      GridLayout grid = this.getGridModel();
      int increment = 0;
      int lineCount = horizontal ? grid.getColumnLevelCount() : grid.getRowLevelCount();
      CommonUtil.Assert.check(lineCount > 0);

      for(int level = lineCount; level > 0; --level) {
         int levelIndex = level - 1;
         int maxInMerge = 0;
         int mrgNum = 0;
         int firstCell = horizontal ? grid.getColumnLevelStart(levelIndex) : grid.getRowLevelStart(levelIndex);
         int mrgCount = horizontal ? grid.getColumnLevelSize(levelIndex) : grid.getRowLevelSize(levelIndex);
         List cells = horizontal ? grid.getColumns() : grid.getRows();
         GridMetrics gdata = grid.getMetrics();

         // Within a level, the n-th cell (counting from 0) adds n indents to its length. Example
         // with column indent 20: widths 100 and 80 become 100 and 100, so the level adds 100.
         for(int cellIndex = firstCell; cellIndex < firstCell + mrgCount; ++cellIndex) {
            GridElement cell = (GridElement)cells.get(cellIndex);
            int cellLength = horizontal ? cell.getWidth() + gdata.getColumnIndent() * mrgNum : cell.getHeight() + gdata.getRowIndent() * mrgNum;
            if (cellLength > maxInMerge) {
               maxInMerge = cellLength;
            }

            ++mrgNum;
         }

         increment += maxInMerge;
      }

      GridSpacing.Kind hAxis = horizontal ? GridSpacing.Kind.COLUMN_GAP : GridSpacing.Kind.ROW_GAP;
      GridSpacing.Kind lAxis = horizontal ? GridSpacing.Kind.LEFT_EDGE : GridSpacing.Kind.TOP_EDGE;
      GridSpacing.Kind rAxis = horizontal ? GridSpacing.Kind.RIGHT_EDGE : GridSpacing.Kind.BOTTOM_EDGE;
      // Gaps fall only between levels, so n levels take n-1 gaps. Example: level maxima 100 and
      // 50, gap 10 and edges 5 and 5 give 100 + 50 + 10 + 10 = 170.
      increment += (lineCount - 1) * this.getAxisSpacing(hAxis);
      increment += this.getAxisSpacing(lAxis) + this.getAxisSpacing(rAxis);
      return increment;
   }

   int getAxisSpacing(GridSpacing.Kind kind) {
      return this.getGridModel().getMetrics().getSpacing(kind);
   }

   void invalidate() {
      if (this.gridContent != null) {
         this.gridContent.invalidate();
      }

   }

   public GenericObject getGridContent2() {
      return this.gridContent;
   }

   void applyLink(String oldLink, String newLink, ObjectKind objType) {
      if (this.gridContent != null) {
         this.gridContent.applyLink(oldLink, newLink, objType);
      }

   }

   void setGridSize(TwipSize size) {
      this.gridSize = size;
   }

   TwipSize getSize4() {
      return this.gridSize;
   }

   /**
    * Mirrors layoutChildren: placement 1 adds the content's height, placement 2 adds its width,
    * and other placements add nothing.
    */
   BorderDefaults getContentSize() {
      BorderDefaults defaults = super.getContentSize();
      if (this.gridContent != null) {
         SizeChangeEvent evt = this.gridContent.getSizeInfo();
         switch(this.gridContent.getPlacement().getValue()) {
         case 0:
         default:
            break;
         case 1:
            defaults = defaults.addHeight(evt.getSize().cy);
            break;
         case 2:
            defaults = defaults.addWidth(evt.getSize().cx);
         }
      }

      return defaults;
   }

   /**
    * A null or empty name is replaced by the localized grid label, which is also stored as the
    * object's name, so later calls return it from the base class.
    */
   public String getObjectName() {
      String userName = super.getObjectName();
      if (userName != null && userName.length() > 0) {
         return userName;
      } else {
         String kindname = this.getLocalizedString("OLAPGRIDCAPITAL");
         this.setObjectName(kindname);
         return kindname;
      }
   }

   public boolean isPlaceable() {
      return false;
   }
}
