/*
 * Adapts one CrossTabField to the ChartValueGrid interface by driving a CrossTabProcessor and then
 * turning its result into a CrosstabLayout. The expected order is create, then attach to a parent
 * that must be a CrossTabBase, which builds and attaches the processor. After that, process,
 * apply, addLayout, setLayout and finish forward to the processor, and execute builds the layout
 * and drops the processor. fetch hands out that layout while keeping it, and close releases it.
 * The processor-backed methods need attach to have run and execute not yet to have run. Most grid
 * query methods only assert and are not served by this class.
 */
package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.totaller.ChartValueGrid;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.GridTotals;
import com.dranetor.reports.totaller.IndexCallback;
import com.dranetor.reports.totaller.RecordWriter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.layout.CrossTabField;
import com.dranetor.reports.totaller.layout.FieldList;

import java.util.ArrayList;

class TotalController implements ChartValueGrid
{
   /**
    * Created by attach and set back to null by execute; while it is null, the forwarding methods
    * cannot be used.
    */
   private CrossTabProcessor processor = null;
   private CrossTabField context;
   /**
    * Built by execute and kept until close or takePendingLayout(true) clears it.
    */
   private CrosstabLayout layout = null;
   private CrossTabBase parent = null;

   /**
    * Construction goes through create; a null context trips the assertion.
    */
   private TotalController(CrossTabField context) {
      this.context = context;
      Assert.check(this.context != null);
   }

   static TotalController create(CrossTabField context) {
      return new TotalController(context);
   }

   /**
    * Each call builds a fresh processor from the context's data context; a parent that is not a
    * CrossTabBase fails the cast.
    */
   void attach(ChartValueGrid parent) {
      Assert.check(parent != null);
      this.parent = (CrossTabBase)parent;
      this.processor = CrossTabProcessor.create(this.context.getDataContext());
      Assert.check(this.processor != null);
      this.processor.attach(this.parent);
   }

   public CrossTabReportObject getDefinition() {
      return this.context.getDefinition();
   }

   public FieldList getSettings() {
      return this.context.getFieldList();
   }

   public CrossTabField getContext() {
      return this.context;
   }

   public CrossTabProcessor getProcessor() {
      return this.processor;
   }

   public CrossTabBase getParent() {
      return this.parent;
   }

   public int getStartIndex() {
      return this.processor.getStartIndex();
   }

   public int getEndIndex() {
      return this.processor.getEndIndex();
   }

   // Returns the layout built by execute(), optionally releasing it.
   CrosstabLayout takePendingLayout(boolean release) {
      CrosstabLayout pending = this.layout;
      if(release) {
         this.layout = null;
      }

      return pending;
   }

   /**
    * Forwards the record with null as the processor's second argument.
    */
   public void process(CellRange record) throws TotallerException {
      this.processor.process(record, null);
   }

   public void apply(CrosstabLayout layout) {
      this.processor.apply(layout);
   }

   public void addLayout(CrosstabLayout layout) {
      this.processor.addLayout(layout);
   }

   public void setLayout(CrosstabLayout layout) throws TotallerException {
      this.processor.setLayout(layout);
   }

   public void finish() throws TotallerException {
      this.processor.finish();
   }

   /**
    * Does nothing, so neither the processor nor a built layout is dropped here.
    */
   public void reset() {
   }

   /**
    * Without a processor (before attach, or after an earlier execute) this is a no-op, so a second
    * call does nothing.
    */
   public void execute() throws TotallerException {
      if(this.processor != null) {
         // The processor is finished before the layout is built, and the layout receives this
         // controller while the processor is still set; the processor is cleared only after the
         // four build steps.
         this.finish();
         CrossTabReportObject definition = this.context.getDefinition();
         Assert.check(definition != null);
         this.layout = new CrosstabLayout(definition, this.context.getDataContext(), this, this.parent.getLayoutContext());
         this.layout.buildGrid();
         this.layout.finishBuild();
         this.layout.updateCells();
         this.layout.resetState();
         this.processor = null;
         if(this.layout != null) {
            // Clears the layout's grid reference once building is done; the layout itself stays
            // pending for fetch.
            this.layout.setGrid(null);
         }

      }
   }

   public CrossTabCursor fetch(int row, int column, CrossTabReportObject definition) throws TotallerException {
      // Only the call with row and column of -1 and no definition is expected; it returns the
      // pending layout, or null if none was built or it was closed.
      Assert.check(row == -1 && column == -1 && definition == null);
      return this.takePendingLayout(false);
   }

   /**
    * This and the query methods below only assert; if Assert.check(false) returns, they return
    * null, false or 0.
    */
   public void handleEvent(boolean var1, IndexPath var2) {
      Assert.check(false);
   }

   public void handleIndex(int var1, IndexCallback var2) throws TotallerException {
      Assert.check(false);
   }

   public boolean isEmptyAt(int var1, int var2) {
      Assert.check(false);
      return false;
   }

   public void handlePart(IndexPath var1, RecordWriter var2) throws TotallerException {
      Assert.check(false);
   }

   public CrossTabRange getResult(int row, int column) {
      Assert.check(false);
      return null;
   }

   public CrossTabRange getResultAt(int var1, int var2, int var3) {
      Assert.check(false);
      return null;
   }

   public CrossTabRange getResultFor(IndexPath var1) {
      Assert.check(false);
      return null;
   }

   public IndexPath getValueAt(int var1, int var2) {
      Assert.check(false);
      return null;
   }

   public void writeValue(ObjectWriter var1, IndexPath var2, int var3, int var4, int[] var5, boolean var6) throws SerializationException {
      Assert.check(false);
   }

   public int getCount() {
      Assert.check(false);
      return 0;
   }

   public GridTotals getTotals() {
      Assert.check(false);
      return null;
   }

   public ArrayList getCellList() {
      Assert.check(false);
      return null;
   }

   // ChartValueGrid: the field list is the settings; accumulating records is not served here (it
   // asserts like the grid queries above); close releases the built layout.
   public FieldList getFieldList() {
      return this.getSettings();
   }

   public void accumulate(com.dranetor.reports.dataengine.RecordCursor record) {
      Assert.check(false);
   }

   public ArrayList getList() {
      return this.getCellList();
   }

   /**
    * Releases the pending layout, so a later fetch returns null until execute runs again, which
    * needs a new attach.
    */
   public void close() {
      this.takePendingLayout(true);
   }
}
