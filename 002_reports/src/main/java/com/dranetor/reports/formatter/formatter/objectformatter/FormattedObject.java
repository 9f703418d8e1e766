/*
 * Base for laid-out report objects on a page: it keeps a full (default) size and a current size,
 * derives bounds from them, paints adornment borders, builds a Swing component and answers hit
 * tests. The plain setters change both sizes, while the quiet setters change only the current
 * size, which layout and splitting use when padding or a cut shortens the object. getCachedBounds
 * rebuilds from the current size and clears the layout bounds, which getLayoutBounds then
 * recomputes by applying the adornment insets. The four closed flags record which edges a split
 * has opened and decide which border sides are drawn. Subclasses override the hooks that return
 * null, false or unknown here.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.border.BorderPainter;
import com.dranetor.reports.formatter.formatter.encapsulation.Encapsulatable;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.SearchOptions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.JComponent;

abstract public class FormattedObject implements FormattedPage, Encapsulatable {
   /**
    * Current size; the quiet setters change it without touching defaultSize, so the two differ
    * once an object has been shortened.
    */
   private TwipSize size = TwipSize.ZERO_SIZE;
   /**
    * Full size, reset by every non-quiet size setter and read back by getFullSize and
    * getOffsetBounds.
    */
   private TwipSize defaultSize = TwipSize.ZERO_SIZE;
   /**
    * Origin-based rectangle of the current size; null until getCachedBounds first runs.
    */
   private SizeChangeEvent cachedBounds = null;
   /**
    * Null means stale: getLayoutBounds recomputes it, and fills layoutSize along with it, when
    * this is null.
    */
   private SizeChangeEvent layoutBounds = null;
   private TwipSize layoutSize = null;
   /**
    * Edges start closed; split and splitAt clear right and bottom, and applyBorderStyle turns the
    * flags into the border sides that are drawn.
    */
   boolean closedAtLeft = true;
   boolean closedAtRight = true;
   boolean closedAtTop = true;
   boolean closedAtBottom = true;
   /**
    * Either border may be null, in which case its padding counts as zero.
    */
   private final Boundary startBorder;
   private final Boundary endBorder;
   private com.dranetor.reports.dataengine.ObjectKey instanceKey = null;

   public FormattedObject(Boundary begin, Boundary end) {
      this.startBorder = begin;
      this.endBorder = end;
   }

   public String toString() {
      return "Formatted object";
   }

   public TwipSize getSize() {
      return this.size;
   }

   /**
    * Also resets the default size, so a later getFullSize returns this value too.
    */
   public void setSize(TwipSize size) {
      this.size = size;
      this.defaultSize = this.size;
   }

   public int getWidth() {
      return this.size.cx;
   }

   public void setWidth(int cx) {
      this.setSize(new TwipSize(cx, this.size.cy));
   }

   public int getHeight() {
      return this.size.cy;
   }

   public void setHeight(int cy) {
      this.setSize(new TwipSize(this.size.cx, cy));
   }

   /**
    * Leaves the default size alone, so getFullSize still reports the size from before the object
    * was shortened.
    */
   public void setSizeQuietly(TwipSize size) {
      this.size = size;
   }

   public void setWidthQuietly(int cx) {
      this.setSizeQuietly(new TwipSize(cx, this.size.cy));
   }

   public void setHeightQuietly(int cy) {
      this.setSizeQuietly(new TwipSize(this.size.cx, cy));
   }

   /** The formatted size; callers name it getSize3, getWidth3/getObjectWidth, getHeight2/getObjectHeight. */
   public TwipSize getSize3() {
      return this.getSize();
   }

   public int getWidth3() {
      return this.getWidth();
   }

   public int getHeight2() {
      return this.getHeight();
   }

   public int getObjectWidth() {
      return this.getWidth();
   }

   public int getObjectHeight() {
      return this.getHeight();
   }

   /** The current (formatted) size, which a cut across pages makes smaller than the full size. */
   public TwipSize getFormattedSize() {
      return this.getSize();
   }

   public int getFormattedWidth() {
      return this.getWidth();
   }

   public int getFormattedHeight() {
      return this.getHeight();
   }

   public void setFormattedWidth(int cx) {
      this.setWidth(cx);
   }

   public void setFormattedHeight(int cy) {
      this.setHeight(cy);
   }

   /** Whether a child of the object was split across pages; a plain object has no children. */
   public boolean containsSplitChild() {
      return false;
   }

   /** The tool tip text of the object; none for a plain formatted object. */
   public String getText() {
      return null;
   }

   /** The full size: the default size, which the quiet setters of a cut leave alone. */
   public TwipSize getFullSize() {
      return this.getDefaultSize();
   }

   /** The definition this formatted object shows (a section, a report object); none for a plain formatted object. */
   public Object getObject() {
      return null;
   }

   /**
    * Lays the object out again against another cell range at the given size (a rotated grid
    * label gets the values of its group): a formatting layout unless only the minimal one is wanted.
    */
   public void reformat(CellRange cellRange, boolean minimal, Object renderMode, TwipSize size) throws FormatterException {
      this.layout(cellRange, !minimal, new ArrayList(), size);
   }

   /** The data row this object was formatted from; none for a plain formatted object (sections and report objects have one). */
   public Object getDataSourceAlt(boolean isFinal) {
      return null;
   }

   /** The section instance the object was formatted in (its section, group path and page); null when not known. */
   public com.dranetor.reports.dataengine.ObjectKey getInstanceKey() {
      return this.instanceKey;
   }

   public void setInstanceKey(com.dranetor.reports.dataengine.ObjectKey instanceKey) {
      this.instanceKey = instanceKey;
   }

   /** A plain formatted object is never deferred and never starts a new page (sections may). */
   public boolean isDeferred() {
      return false;
   }

   public boolean isNewPage() {
      return false;
   }

   public TwipSize getDefaultSize() {
      return this.defaultSize;
   }

   public void setDefaultSize(TwipSize size) {
      this.defaultSize = size;
   }

   public SizeChangeEvent getOffsetBounds() {
      // The default-size rectangle shifted back by the paddings: end padding 100, start padding 50
      // and a default size of 2000 by 1000 give (-100, -50, 1900, 950).
      return new SizeChangeEvent(-this.getEndPadding(), -this.getStartPadding(), -this.getEndPadding() + this.defaultSize.cx, -this.getStartPadding() + this.defaultSize.cy);
   }

   public TwipSize getLayoutSize() {
      // layoutSize is only filled in by getLayoutBounds, so without this call it could be null or
      // out of date.
      this.getLayoutBounds();
      return this.layoutSize;
   }

   public SizeChangeEvent getCachedBounds() {
      // a size change rebuilds the cached bounds and forces the layout bounds to be recomputed
      if (this.cachedBounds == null || this.cachedBounds.bottom - this.cachedBounds.top != this.getHeight() || this.cachedBounds.right - this.cachedBounds.left != this.getWidth()) {
         this.cachedBounds = new SizeChangeEvent(BorderDefaults.ZERO, this.getSize());
         this.layoutBounds = null;
      }

      return this.cachedBounds;
   }

   public SizeChangeEvent getLayoutBounds() {
      // Refresh the cache first, because a rebuild clears layoutBounds and must be seen before the
      // null check below.
      this.getCachedBounds();
      if (this.layoutBounds == null) {
         AdornmentProperties adornments = this.getAdornments();
         if (adornments == null) {
            // Without adornments, the layout bounds are the cached bounds and the layout size is
            // the current size.
            this.layoutBounds = this.cachedBounds;
            this.layoutSize = this.getSize();
         } else {
            this.layoutBounds = adornments.applyInsets(this.cachedBounds);
            this.layoutSize = this.layoutBounds.getSize();
         }
      }

      return this.layoutBounds;
   }

   /**
    * Unlike the end padding, a negative start padding is returned unchanged.
    */
   int getStartPadding() {
      return this.startBorder == null ? 0 : this.startBorder.getPadding();
   }

   int getEndPadding() {
      if (this.endBorder == null) {
         return 0;
      } else {
         int padding = this.endBorder.getPadding();
         // A negative end padding counts as zero.
         if (padding < 0) {
            padding = 0;
         }

         return padding;
      }
   }

   public void layout(CellRange cellRange, boolean isFirst, List scopeStack, TwipSize availableSize) throws FormatterException {
      // Removes the start border's padding from the current height, clamped at zero; height 1440
      // with padding 200 becomes 1240, while the full size stays 1440.
      if (this.startBorder != null) {
         int newHeight = this.getHeight() - this.startBorder.getPadding();
         if (newHeight < 0) {
            newHeight = 0;
         }

         this.setHeightQuietly(newHeight);
      }

      // The base hook returns false, so the width trim only runs for subclasses that override
      // shouldTrimHeight.
      if (this.shouldTrimHeight()) {
         this.trimWidth();
      }

   }

   protected boolean shouldTrimHeight() {
      return false;
   }

   protected void trimWidth() {
      if (this.hasEndPadding()) {
         // Width 3000 with end padding 500 becomes 2500; a result below zero is clamped to 0.
         int newWidth = this.getWidth() - this.getEndPadding();
         if (newWidth < 0) {
            newWidth = 0;
         }

         this.setWidthQuietly(newWidth);
      }

   }

   protected boolean hasEndPadding() {
      return this.getEndPadding() > 0;
   }

   protected boolean hasStartPadding() {
      return this.getStartPadding() > 0;
   }

   public void paint(Graphics2D g, RenderContext rc) throws FormatterException {
      AdornmentProperties adornments = this.getAdornments();
      if (adornments != null) {
         // The painter is sized from the current size, so a shortened piece draws its border
         // around only the part it shows.
         BorderPainter bp = new BorderPainter(adornments, this.getSize());
         // The edge flags must be set on the painter before drawAll, or opened edges would still
         // be drawn.
         this.applyBorderStyle(bp);
         bp.drawAll(g);
      }

   }

   public JComponent createComponent(boolean noMargins) throws FormatterException {
      // The bounds are read once here, when the component is built, and the painting below reuses
      // them.
      final SizeChangeEvent bounds = this.getLayoutBounds();
      JComponent component = new JComponent() {
         protected void paintComponent(Graphics g) {
            // Painting goes to a copy of the graphics, so the translation does not leak to the
            // caller; the copy is disposed in finally.
            Graphics2D g2 = (Graphics2D)g.create();
            try {
               // Shifts the layout bounds' top-left corner onto the component's origin, converting
               // twips to points.
               g2.translate(-Twip.TwipsToPoints(bounds.left), -Twip.TwipsToPoints(bounds.top));
               // No render context is passed when painting into a component.
               FormattedObject.this.paint(g2, null);
            } catch (FormatterException e) {
               // a failed paint leaves the component blank
            } finally {
               g2.dispose();
            }
         }
      };
      // Preferred size is the layout bounds' extent converted to whole points.
      component.setPreferredSize(new Dimension(Twip.TwipsToPointsInt(bounds.getWidth()), Twip.TwipsToPointsInt(bounds.getHeight())));
      String text = this.getText();
      // A null or empty text sets no tool tip.
      if (text != null && text.length() > 0) {
         component.setToolTipText(text);
      }

      return component;
   }

   protected void fillBackground(Graphics2D g, Color bg) throws FormatterException {
      if (bg != null) {
         // The previous paint is restored in finally, even if the fill throws.
         Paint oldPaint = g.getPaint();

         try {
            g.setPaint(bg);
            // Fills the current size from the origin, converted to points.
            g.fill(new Rectangle2D.Double(0.0D, 0.0D, Twip.TwipsToPoints(this.getWidth()), Twip.TwipsToPoints(this.getHeight())));
         } finally {
            g.setPaint(oldPaint);
         }
      }

   }

   public void accept(FormatterState fs) throws EncapsulationException {
      this.acceptAdornments(fs);
   }

   protected void acceptAdornments(FormatterState fs) throws EncapsulationException {
      AdornmentProperties adornments = this.getAdornments();
      if (adornments != null) {
         // The adornments are registered with the state only when the object has any.
         fs.addAdornment(adornments);
      }

   }

   /**
    * A plain formatted object writes nothing.
    */
   public void encapsulate(FormatterState fs, ObjectWriter output) throws EncapsulationException, SerializationException {
   }

   public Boundary split(int requestedHeight) throws FormatterException {
      // Only when shouldTrimHeight holds and the request is positive: the current width is set to
      // the request, and the end padding is added to the value passed on; a request of 2000 with
      // end padding 100 sets width 2000 and asks for a boundary at 2100.
      if (this.shouldTrimHeight() && requestedHeight > 0) {
         this.setWidthQuietly(requestedHeight);
         requestedHeight += this.getEndPadding();
      }

      return this.createBorder(requestedHeight);
   }

   protected Boundary createBorder(int requestedHeight) throws FormatterException {
      // A positive request opens the right edge; zero or a negative request leaves it closed.
      if (requestedHeight > 0) {
         this.closedAtRight = false;
      }

      return new Boundary(requestedHeight);
   }

   public Boundary splitAt(int h, boolean chooseOptimal, Boundary target) throws FormatterException {
      // The target boundary is not used here.
      return this.splitAt(h, chooseOptimal);
   }

   public Boundary splitAt(int h, boolean chooseOptimal) throws FormatterException {
      // Keeps the first h twips as the current height, opens the bottom edge, and passes the start
      // border on in the new boundary.
      this.setHeightQuietly(h);
      this.closedAtBottom = false;
      return new Boundary(h, this.startBorder);
   }

   public boolean isClosedAtLeft() {
      return this.closedAtLeft;
   }

   public boolean isClosedAtRight() {
      return this.closedAtRight;
   }

   public boolean isClosedAtTop() {
      return this.closedAtTop;
   }

   public boolean isClosedAtBottom() {
      return this.closedAtBottom;
   }

   protected Boundary getEndBorder() {
      return this.endBorder;
   }

   protected Boundary getStartBorder() {
      return this.startBorder;
   }

   public AdornmentProperties getAdornments() {
      return null;
   }

   public PageMargins getBorderStyle() {
      AdornmentProperties adornments = this.getAdornments();
      // Without adornments, the border style is the empty margins.
      return adornments == null ? PageMargins.EMPTY : adornments.getInsets();
   }

   public boolean isAlwaysClosed() {
      // Because this is true in the base class, top and bottom borders are drawn even after
      // splitAt opens the bottom edge.
      return true;
   }

   protected Hit findHit(BorderDefaults mousePosition, List hits) {
      SizeChangeEvent sizeChangeEvent = this.getLayoutBounds();
      // A hit needs the position inside the layout bounds; the hits list is not used here.
      return !sizeChangeEvent.containsBorder(mousePosition) ? null : new Hit(this, mousePosition);
   }

   public Hit hitTest(BorderDefaults mousePosition) {
      ArrayList hits = null;
      // Only multi-hit objects get a list to collect hits into; in the base class hits stays null.
      if (this.isMultiHit()) {
         hits = new ArrayList(1);
      }

      Hit hit = this.findHit(mousePosition, hits);
      // When no direct hit was found, the first collected hit is used, or null if none were
      // collected.
      if (hit == null && hits != null) {
         if (hits.isEmpty()) {
            return null;
         }

         hit = (Hit)hits.get(0);
      }

      return hit;
   }

   public boolean isMultiHit() {
      return false;
   }

   public FormattedObjectType getFormattedObjectType() {
      return FormattedObjectType.unknown;
   }

   public boolean isEmpty() {
      return false;
   }

   public boolean findByName(Stack path, SearchOptions fsh, String value) {
      return false;
   }

   protected void applyBorderStyle(BorderPainter bp) {
      // Top and bottom are also drawn when the object is always closed; left and right follow
      // their flags only.
      bp.setTopEnabled(this.isClosedAtTop() || this.isAlwaysClosed());
      bp.setBottomEnabled(this.isClosedAtBottom() || this.isAlwaysClosed());
      bp.setLeftEnabled(this.isClosedAtLeft());
      bp.setRightEnabled(this.isClosedAtRight());
   }

   public boolean isSuppressed() {
      return false;
   }
}
