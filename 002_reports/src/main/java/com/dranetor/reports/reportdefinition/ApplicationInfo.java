package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FileVersion;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The application record of a report file (ReportDocument writes it after the data version and the
 * export options): the name of the application that wrote the file and the file version. The report
 * name is the document's, attached after reading. A file without the record keeps a null
 * application name.
 */
public class ApplicationInfo
{
    private static final int RECORD = 364;

    private String applicationName;
    private FileVersion fileVersion = FileVersion.CURRENT;
    private String reportName;

    public String getApplicationName()
    {
        return applicationName;
    }

    public void setFileVersion(FileVersion version)
    {
        this.fileVersion = version;
    }

    public void setReportName(String name)
    {
        this.reportName = name;
    }

    /** Record 364: application name, then the file version's major, minor and build. */
    public void write(ObjectWriter writer) throws SerializationException
    {
        writer.startRecord(RECORD, 1792, 0);
        writer.writeString(applicationName == null ? "" : applicationName);
        writer.writeInt16(fileVersion.getMajor());
        writer.writeInt16(fileVersion.getMinor());
        writer.writeUInt32(fileVersion.getBuild());
        writer.endRecord();
    }

    public void read(RecordReader reader) throws SerializationException
    {
        com.dranetor.reports.common.serialization.RecordHeader header =
            reader.peekRecord(new com.dranetor.reports.common.serialization.RecordHeader());
        if (header.type != RECORD)
        {
            return;
        }
        reader.startRecord(RECORD, 1792, 0);
        applicationName = reader.readString();
        int major = reader.readInt16();
        int minor = reader.readInt16();
        int build = reader.readUInt32();
        fileVersion = new FileVersion(major, minor, build);
        reader.endRecord();
    }
}
