package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.imaging.BitmapFactory;
import com.dranetor.reports.common.value.PictureValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cache for picture fields coming from BLOB fields.
 */
public class PictureCache
{
  private static final Logger LOG = Logger.getLogger("com.dranetor.reports.dataengine.BlobFieldPictureCache");
  private ReportDocument report = null;
  /**
   * Keyed by RecordField. Entries stay until evictPicture removes them, and the map has no size
   * limit.
   */
  private Map pictureMap = new HashMap();

  private DataInterface getDataInterface()
  {
    ReportDefinitionView view = (ReportDefinitionView)report.getReportDefinition();
    return view.getDataInterface();
  }

  /**
   * Create a new blob field cache.
   */
  public PictureCache(ReportDocument report)
  {
    this.report = report;
  }

  /**
   * Returns true if the field is a picture whose value has non-null
   * cached picture data.
   */
  public boolean isCached(RecordField field)
  {
    Assert.isTrue(field.getValueType() == ValueType.PICTURE);
    // Presence alone is enough because cachePicture asserts that every stored picture is non-null.
    return pictureMap.containsKey(field);
  }

  /**
   * Gets the cached field value for a picture field,
   * or if those are not available, create the picture value
   * using the BLOB field data. If that does not succeed, as a last resort,
   * build a picture from the report.
   */
  public PictureValue getOrCreatePicture(RecordField field)
  {
    Assert.isTrue(field.getValueType() == ValueType.PICTURE);

    // Try to get the cache data for the blob field first.
    PictureValue picture = (PictureValue)pictureMap.get(field);
    // A miss costs a database read. After that the picture is cached, so later calls skip the
    // database until the entry is evicted.
    if (picture == null)
    {
      // Try to read the picture data of a blob field from the database.
      try
      {
        picture = readBlobPicture(field);
      }
      catch (CrystalException ex)
      {
        // Log the error, but keep processing using the report picture.
        LOG.error(ex);
        // A read failure is not propagated; the caller still gets the generated placeholder.
        picture = null;
      }

      // If nothing could be read from the database, build the picture from the report.
      if (picture == null)
        picture = buildPictureFromReport(field);

      Assert.isTrue(picture != null);

      // The generated placeholder is cached too, so the database is not retried for this field
      // until evictPicture is called.
      cachePicture(field, picture);
    }

    return picture;
  }

  /**
   * Caches a picture value for a field directly.
   */
  public void cachePicture(RecordField field, PictureValue picture)
  {
    Assert.isTrue(field.getValueType() == ValueType.PICTURE);
    Assert.isTrue(picture != null);

    pictureMap.put(field, picture);
  }

  /**
   * Builds a picture for the field using the report's first color scheme.
   * @return the built picture in PictureValue form.
   */
  private PictureValue buildPictureFromReport(RecordField field)
  {
    // Always uses color scheme 0 of the report definition.
    ColorScheme colorScheme = ((ReportDefinitionView)report.getReportDefinition()).getColorScheme(0);

    // 1440 twips is one inch, so the placeholder is one inch square.
    TwipSize defaultSize = new TwipSize(1440, 1440);

    return PictureValue.fromDibData(BitmapFactory.createBitmap(field.getName(),
      colorScheme.getPalette(),
      defaultSize.getWidth(),
      defaultSize.getHeight()).getDibData());
  }

  /**
   * Returns true if the report definition has a field entry for the field's id.
   */
  private boolean hasBlobColumn(RecordField field)
  {
    ReportDefinitionView reportDefView = (ReportDefinitionView)report.getReportDefinition();
    return (reportDefView.getFieldDefinitions().findById(field.getId()) != null);
  }

  /**
   * Reads the picture and creates the picture from the data in a picture field.
   */
  private PictureValue readBlobPicture(RecordField field)
    throws CrystalException
  {
    BrowserInterface dataBrowser = null;

    // Fields that have an entry in the report's field definitions are read through the BLOB
    // browser, and all others through a plain browser. Both get a row limit of 100.
    if (this.hasBlobColumn(field))
    {
      dataBrowser = DataBrowser.createLive(getDataInterface(), 100);
    }
    else
    {
      dataBrowser = DataBrowser.create(getDataInterface(), 100);
    }

    dataBrowser.setDiscardable(false);

    // Add the record field that contains the blob data into the collection
    // of fields to browse.
    dataBrowser.addBrowseField(field);

    try
    {
      PictureValue pictureValue = null;
      // Opened inside the try so the browser is closed even when open itself throws.
      dataBrowser.open();

      while (dataBrowser.moveNext())
      {
        pictureValue = (PictureValue)dataBrowser.getFieldValue(field);

        if (pictureValue != null)
        {
          // Check that the BLOB data really holds an image.
          CrystalImage image = CrystalImage.createImage(pictureValue.getBytes());
          if (image != null)
          {
            // Return it. We are done.
            return pictureValue;
          }
          else
          {
            // The image data is invalid. Go to the next record of the
            // dataBrowser and try again.
            pictureValue = null;
          }
        }
      }

      // We got to the end of the data without finding a valid image.
      // Return the current null picture value.
      return pictureValue;
    }
    finally
    {
      if (dataBrowser != null)
      {
        // Runs on every exit, including the early return of a valid picture.
        dataBrowser.close();
      }
    }
  }

  /**
   * Evict a BLOB picture cache entry from the cache.
   * @param field
   */
  public void evictPicture(RecordField field)
  {
    pictureMap.remove(field);
  }
}
