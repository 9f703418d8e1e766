/*
 * Keeps the database side of one report: the query-engine tables it reads, the links joining their
 * fields, and a query-engine session that every instance built for the same report document shares
 * through a static cache. Tables live both in an ordered list and in a map keyed by lowercase,
 * trimmed alias, and each add, remove or rename touches both. Saving and loading run through the
 * session's saver or loader, which stays open until finishSaving or finishLoading: tables and
 * links go to a separate stream in the report's POI directory, and the report record stores only
 * their ids. Refresh, relocation and field mapping swap tables or fields, then repoint or drop the
 * links and report field definitions that no longer fit, and table changes can be pushed down to
 * each subreport's own instance.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.CaseNamed;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.collections.FieldSet;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.ReportFlags;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.queryengine.DataLink;
import com.dranetor.reports.queryengine.FieldKind;
import com.dranetor.reports.queryengine.FieldReference;
import com.dranetor.reports.queryengine.JavaResultSetSource;
import com.dranetor.reports.queryengine.LinkAction;
import com.dranetor.reports.queryengine.LogonConnection;
import com.dranetor.reports.queryengine.ModifiableDataLink;
import com.dranetor.reports.queryengine.PageFooterSection;
import com.dranetor.reports.queryengine.QueryCapability;
import com.dranetor.reports.queryengine.QueryEngine;
import com.dranetor.reports.queryengine.LogonFailedException;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryJoinSpec;
import com.dranetor.reports.queryengine.ExpressionInfo;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.QueryParameter;
import com.dranetor.reports.queryengine.QueryTable;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.queryengine.SessionLoader;
import com.dranetor.reports.queryengine.SessionSaver;
import com.dranetor.reports.queryengine.SessionState;
import com.dranetor.reports.queryengine.SqlQuery;
import com.dranetor.reports.queryengine.TableConnection;
import com.dranetor.reports.queryengine.TableField;
import com.dranetor.reports.queryengine.TableSchema;
import com.dranetor.reports.queryengine.TableType;
import com.dranetor.reports.queryengine.collections.FieldCollection;
import com.dranetor.reports.queryengine.collections.ParameterList;
import com.dranetor.reports.queryengine.collections.TableList;
import com.dranetor.reports.reportdefinition.DataSourceMode;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ObjectKind;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.RangeKind;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.reportdefinition.datainterface.mapping.FieldMapping;
import com.dranetor.reports.reportdefinition.datainterface.mapping.MappingAction;
import com.dranetor.reports.reportdefinition.datainterface.mapping.MappingException;
import com.dranetor.reports.reportdefinition.datainterface.mapping.MappingSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Instances come only from create, which starts with no tables, or from load, which fills tables
 * and links from a saved session; the constructor is private.
 */
public class DataInterface {
    private static final String SESSION_NAME_KEY = "QESession";
    private static int defaultMode = LogonConnection.MATCH_LOGON_INFO;
    /**
     * Static, so it applies to every instance. While it is false, loadSession calls
     * matchConnections after reading and getConnectionMode reports NO_LOGON_MATCH.
     * setConnectionMode turns it on only for MATCH_LOGON_INFO.
     */
    private static boolean logonMatch = false;
    static boolean traceLoading = false;
    static boolean traceSaving = false;
    static boolean traceRefresh = false;
    private ReportDefinitionView report = null;
    /**
     * Maps a report document object to its QueryJoinSpec session. It is read and filled under
     * getCachedSession's class lock and cleared per document by closeConnections under the same
     * lock, because a static synchronized method locks DataInterface.class.
     */
    private static Map sessionCache = new HashMap();
    /**
     * Set once by the constructor and asserted non-null there; it creates the saver, loader,
     * parameters and new connections used below.
     */
    private QueryJoinSpec session = null;
    /**
     * Ordered QueryTable list. writeState saves this order, and getTable, getTableSql and
     * setTableSql index into it. Every entry must also be in tablesByAlias.
     */
    private List tables = new ArrayList();
    /**
     * The same tables keyed by alias.toLowerCase().trim(), so lookups ignore case and surrounding
     * blanks. insertTable, removeTable, removeTableObject, renameTable and replaceTableLink keep
     * it in step with tables.
     */
    private Map tablesByAlias = new HashMap();
    /**
     * DataLink objects joining a source field to a target field. addLink admits only
     * ModifiableDataLink entries, and the update and remove methods collect links first and remove
     * them after their loop, so the list is not changed while it is iterated.
     */
    private List links = new ArrayList();

    private boolean initialized = false;
    /** The database was verified for the report (ReadContext.setVerified after DataSourceManager.verifyDatabase). */
    private boolean verified = false;
    /**
     * Mode that connectTable passes to the helper's connect whenever a new connection may not be
     * created.
     */
    private LinkMode linkMode = LinkMode.NORMAL;
    private String caseName = "";
    /**
     * Non-null from the createSaver call in save until finishSaving; isSaving and saveObject test
     * it.
     */
    private SessionSaver sessionSaver = null;
    /**
     * Non-null from loadSessionData until finishLoading; isLoading, getFieldById and loadObject
     * need it.
     */
    private SessionLoader sessionLoader = null;
    /**
     * The session's SessionState object, so instances sharing a cached session share it too.
     * writeState and readState persist its three flag, name and value triples.
     */
    private SessionState options = null;
    /**
     * Free text written as the last string of the state record, and read back only when the record
     * still has data after the options.
     */
    String note = "";
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.datainterface");

    /**
     * Result of refreshTables: hasChanges holds what connectAll reported, and changeBits collects
     * bits ORed together. refreshTables sets some bits through numeric literals equal to these
     * constants: 1 is ADDED, 4 REMOVED, 8 REORDERED, 16 RENAMED, 8192 DEFAULT and 16384 MARKED. As
     * a non-static inner class, an instance needs an enclosing DataInterface, as in di.new
     * ChangeFlags().
     */
    public class ChangeFlags {
        public int changeBits = 0;
        public boolean hasChanges = false;
        public static final int ADDED = 1;
        public static final int MODIFIED = 2;
        public static final int REMOVED = 4;
        public static final int REORDERED = 8;
        public static final int RENAMED = 16;
        public static final int RELINKED = 32;
        public static final int LOCATION = 64;
        public static final int TYPE = 128;
        public static final int NAME = 256;
        public static final int FORMAT = 512;
        public static final int OWNER = 1024;
        public static final int SORT = 2048;
        public static final int SCOPE = 4096;
        public static final int DEFAULT = 8192;
        public static final int MARKED = 16384;
        public static final int ALIAS = 32768;
        public static final int VALUE = 65536;
        public static final int KEY = 131072;
        public static final int PATH = 262144;
        public static final int FILTER = 524288;
        public static final int SOURCE = 1048576;
        public static final int TARGET = 2097152;
        public static final int EXTRA = 4194304;

    }

    /**
     * Builds an instance with no tables or links, joined to the report document's cached session;
     * tables are added afterwards, or load is used instead to read them from storage.
     */
    public static DataInterface create(ReportDefinitionView report) {
        return new DataInterface(report);
    }

    private DataInterface(ReportDefinitionView report) {
        // A null report would fail later on getDocument; failing here keeps the instance from
        // being half built.
        if(report == null) {
            throw new NullPointerException();
        }


        this.report = report;
        // The document must implement CaseNamed, or this cast throws ClassCastException before any
        // session is taken.
        this.caseName = ((CaseNamed)report.getDocument()).getCaseName();
        try {
            // The session comes from the shared per-report cache, so instances for the same report
            // document work on the same session (storage ids repeat from file to file).
            this.session = getCachedSession(report.getDocument());
            Assert.that(this.session != null);
        } catch(QueryEngineException e) {
            logger.log(Level.ERROR, "Failed to create a Query Engine session.", e);
            // There is no later point at which a session is made, so the failure becomes an
            // unchecked exception and no instance is returned.
            throw new RuntimeException("Failed to create a Query Engine session.", e);
        }
        // Taken from the shared session, so changes one instance makes to options are seen by
        // every instance on that session.
        this.options = this.session.getSessionState();
    }

    /**
     * Closes each distinct connection used by the tables, then, for a main report, drops the
     * document's cached session. A connection whose close throws is logged and skipped, so the
     * remaining ones still get closed.
     */
    public void closeConnections() {
        for (Iterator it = getConnections().iterator(); it.hasNext();) {
            DataConnection conn = (DataConnection)it.next();
            try {
                conn.close();
            } catch(QueryEngineException e) {
                logger.warn("Exception while trying to close connection");
            }
        }
        // Only the main report drops the cached session, so the next DataInterface for this report
        // starts with a new one.
        if (this.report.getDocument().isMainReport()) {
            Object key = this.report.getDocument();
            // Same lock as the static synchronized getCachedSession, so a removal cannot
            // interleave with a lookup that is creating the session for this document.
            synchronized (DataInterface.class) {
                if(sessionCache.containsKey(key)) {
                    sessionCache.remove(key);
                }
                
            }
        }
    }

    public static int getConnectionMode() {
        // Derived from logonMatch rather than from any stored mode: true gives MATCH_LOGON_INFO
        // and false gives NO_LOGON_MATCH.
        return (logonMatch ? LogonConnection.MATCH_LOGON_INFO : LogonConnection.NO_LOGON_MATCH);
    }

    public static void setConnectionMode(int mode) {
        // Any mode other than MATCH_LOGON_INFO clears the flag, so later loads call
        // matchConnections.
        logonMatch = (mode == LogonConnection.MATCH_LOGON_INFO);
    }

    public QueryJoinSpec getSession() {
        return this.session;
    }

    public int getTableCount() {
        return this.tables.size();
    }

    /**
     * The index follows list order; an out-of-range index throws IndexOutOfBoundsException from
     * the list.
     */
    public QueryTable getTable(int i) {
        return (QueryTable)this.tables.get(i);
    }

    public List getTables(boolean applyEffectiveDevice) {
        // A read-only view backed by the list, so tables added or removed later show through it.
        // Iterating it while this instance changes its tables fails as iterating the list itself
        // would.
        return Collections.unmodifiableList(this.tables);
    }

    public List getLinks() {
        return Collections.unmodifiableList(this.links);
    }

    public List getConnections() {
        // Distinct connections in the order their first table appears. list.contains uses equals,
        // so tables sharing one connection give one entry: tables A and C on connection X and B on
        // Y yield [X, Y].
        List list = new ArrayList();
        for (Iterator it = this.tables.iterator(); it.hasNext();) {
            QueryTable table = (QueryTable)it.next();
            DataConnection connection = table.getConnection();
            if(!list.contains(connection)) {
                list.add(connection);
            }
        }
        
        return list;
    }

    /**
     * Whether the query engine can do this for the report's tables; with no table, the given
     * answer. Stored procedures are called rather than queried, so they cannot select distinct rows.
     */
    public boolean supports(QueryCapability capability, boolean noTableAnswer) {
        // With tables present, only SELECT_DISTINCT can be refused, and only when some table is a
        // stored procedure; every other capability answers true.
        if (this.tables.isEmpty()) {
            return noTableAnswer;
        }
        for (Iterator it = this.tables.iterator(); it.hasNext();) {
            QueryTable table = (QueryTable)it.next();
            if (capability == QueryCapability.SELECT_DISTINCT && table.getTableType() == TableType.STORED_PROCEDURE) {
                return false;
            }
        }
        return true;
    }

    /** The report reads made-up rows instead of the database's (the report definition's fake-read flag). */
    public boolean usesDummyData() {
        return this.report.getDocument().getReportDefinition().isFakeRead();
    }

    public boolean canRefresh(LinkAction linkAction, boolean hasAdvancedJoins) {
        // Refresh is refused when the tables use more than one connection object, or when any
        // table is not direct (see hasOnlyDirectTables) unless the link action is ALWAYS;
        // otherwise it is allowed.
        if(usesMultipleConnections()) {
            return false;
        }
        if(!hasOnlyDirectTables() && linkAction != LinkAction.ALWAYS) {
            return false;
        }
        getFirstConnection();
        return (true);
    }

    /**
     * Compares connections by reference, not equals: two distinct but equal connection objects on
     * tables 0 and 2 count as multiple. Fewer than two tables answer false.
     */
    public boolean usesMultipleConnections() {
        if(this.tables.size() < 2) {
            return false;
        }
        DataConnection firstConnection = ((QueryTable)this.tables.get(0)).getConnection();
        int tableCount = this.tables.size();
        for(int i = 1; i < tableCount; ++i) {
            if(firstConnection != ((QueryTable)this.tables.get(i)).getConnection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each table's driver library name with the first table's, ignoring case, so tables
     * on separate connections that load the same library count as one database. An engine failure
     * while reading a name is logged and answered as false.
     */
    public boolean usesMultipleDatabases() {
        try {
            if(this.tables.size() < 2) {
                return false;
            }
            String firstName = ((QueryTable)this.tables.get(0)).getConnection().getDllName();
            int tableCount = this.tables.size();
            for(int i = 1; i < tableCount; ++i) {
                if(!firstName.equalsIgnoreCase(((QueryTable)this.tables.get(i)).getConnection().getDllName())) {
                    return true;
                }
            }
            return false;
        } catch(QueryEngineException ex) {
            logger.log(Level.INFO, "Exception in DataInterface.reportUsesMultipleDatabaseDLLs().", ex);
            return false;
        }
    }

    /**
     * Answers whether every table's type code is 1, 2, 3, 4 or 6. Codes 5 and 7 answer false at
     * once, and an unknown code asserts and answers false. The outer while loop ends on its first
     * pass, since the inner loop either returns or runs out and the next line returns true; an
     * empty list answers true.
     */
    public boolean hasOnlyDirectTables() {
        Iterator it = this.tables.iterator();
        while(true) {
            while(it.hasNext()) {
                QueryTable table = (QueryTable)it.next();
                switch (table.getTableType().getCode()) {
                    case 1 :
                    case 2 :
                    case 3 :
                    case 4 :
                    case 6 :
                    continue;
                    
                    case 5 :
                    case 7 :
                    return false;
                    
                    default :
                    Assert.that(false, "Unknown TableType");
                    return false;
                }
            }
            
            return true;
        }
    }

    /**
     * Null when there are no tables; getLocationString and createTableWithFields test for that.
     */
    public DataConnection getFirstConnection() {
        if(this.tables.isEmpty()) {
            return null;
        }
        return ((QueryTable)this.tables.get(0)).getConnection();
    }


    public void setInitialized(boolean newState) {
        this.initialized = newState;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isInitialized() {
        return this.initialized;
    }


    /**
     * Empty string with no tables; otherwise the location text the connection helper builds from
     * the first table's connection alone, even when other tables use other connections.
     */
    public String getLocationString() {
        DataConnection con = getFirstConnection();
        if(con == null) {
            return "";
        }
        TableConnectionHelper tableConnection = new TableConnectionHelper(this, con);
        return tableConnection.getLocation();
    }


    public void clearLinks() {
        this.links.clear();
    }

    /**
     * Rejects, with the LinkAlreadyExists message, a link whose source and target formula names
     * equal an existing link's, and any link that is not a ModifiableDataLink. readState turns
     * that rejection of a saved link into a ReportException.
     */
    void addLink(DataLink link) throws DataInterfaceException {
        if(findLink(link) != null || !(link instanceof ModifiableDataLink)) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "LinkAlreadyExists", link.toString());
        }
        this.links.add(link);
    }

    public QueryTable findTableByAlias(String tableAlias) {
        // Same normalization as insertTable: " Orders " and "ORDERS" both look up the key
        // "orders". A null alias throws NullPointerException here.
        String key = tableAlias.toLowerCase().trim();
        return (QueryTable)this.tablesByAlias.get(key);
    }

    public String getTableAlias(int tableIndex) {
        return ((QueryTable)this.tables.get(tableIndex)).getAlias();
    }

    public int indexOfTable(QueryTable table) {
        return this.tables.indexOf(table);
    }

    /**
     * Builds a verifier over this instance and the mapping, hands it the current links in a new
     * ItemCollection, and runs verify before returning, so the caller gets a verifier that has
     * already run or the connection or engine exception it raised.
     */
    public ReportTableVerifier createVerifier(MappingSpec mapping, FieldSet qeParameters, boolean processParamsOnly) throws ConnectionException, QueryEngineException {
        ReportTableVerifier verifier = new ReportTableVerifier(this, mapping, processParamsOnly);
        com.dranetor.reports.common.collection.ItemCollection reportLinks = new com.dranetor.reports.common.collection.ItemCollection();
        reportLinks.addAll(this.links);
        verifier.setTableList(reportLinks);
        verifier.verify();
        return verifier;
    }

    /**
     * True only when the table's connection uses the XML driver library name and has an XML
     * DataSet Object property set, or uses the JavaBeans driver library name and its Java
     * ResultSet property holds a JavaResultSetSource wrapping a java.sql.ResultSet. Any other
     * library answers false, and an engine failure is logged and answered false.
     */
    private boolean isPushedDataSource(QueryTable table) {
        DataConnection connection = table.getConnection();
        try {
            String conString = connection.getDllName();
            if("crdb_xml.dll".equalsIgnoreCase(conString)) {
                Object xmlDataPacket = connection.getProperties().getProperty("XML DataSet Object");
                return xmlDataPacket != null;
            }
            if(!("crdb_javabeans.dll".equalsIgnoreCase(conString))) {
                return false;
            }
            Object javaDataPacket = connection.getProperties().getProperty("Java ResultSet");
            if(!(javaDataPacket instanceof JavaResultSetSource)) {
                return false;
            }
            // instanceof is false for null, so a source holding no result set answers false.
            return ((JavaResultSetSource)javaDataPacket).getResultSet() instanceof ResultSet;
        } catch(QueryEngineException qe) {
            logger.warn("Cannot verify whether the tables is using a pushed data source.", qe);
            return false;
        }
    }

    /**
     * Reconnects, resyncs each table against its database and records what changed in flags, then
     * brings the report's field definitions, tables and links into line. With processParamsinUse
     * set, only tables with a pushed data source are connected and resynced. With isReplaceTable
     * set, changes are only recorded in flags, and no table is removed or replaced.
     */
    public void refreshTables(boolean ignoreErrors, ChangeFlags flags, FieldSet qeParamFields, int i, boolean isReplaceTable, boolean isFastRefreshNeeded, boolean processParamsinUse) throws ConnectionException, QueryEngineException, DataInterfaceException {
        try {
            // flags.hasChanges records whether connecting changed anything; a failed connect sets
            // the REMOVED bit (4) and either ends the refresh quietly or rethrows.
            flags.hasChanges = connectAll(false, processParamsinUse);
        } catch(ConnectionException ce) {
            flags.changeBits |= 4;
            if(ignoreErrors) {
                return;
            }
            throw ce;
        }
        // The report's ReadContext receives the field resyncs below; without one the refresh stops
        // after connecting.
        ReadContext readContext = this.report.getFormatProperties();
        if(readContext == null) {
            Assert.that(false, "fieldMgr == null");
            return;
        }
        // Iterates a copy because removeTable below takes entries out of this.tables, which would
        // break an iterator over the live list.
        List originalTables = new ArrayList(this.tables);
        for(Iterator it = originalTables.iterator(); it.hasNext(); ) {
            QueryTable cmdTbl;
            QueryTable table = (QueryTable)it.next();
            // Same filter as connectAll above, so only tables that were connected get resynced.
            if(processParamsinUse && !isPushedDataSource(table)) {
                continue;
            }
            if(isFastRefreshNeeded) {
                TableType tableType = table.getTableType();
                // both switches are always on, so every table type is refreshed
                int refreshDirect = 1;
                int refreshNonDirect = 1;
                switch (tableType.getCode()) {
                    case 5 :
                    case 7 :
                    if(refreshNonDirect == 0) {
                        continue;
                    }
                    break;
                    
                    default :
                    if(refreshDirect == 0) {
                        continue;
                    }
                    break;
                }
            }
            String oldTableAlias = table.getAlias();
            try {
                // The clone keeps the table as it was before resync changes it in place;
                // checkFieldChanges and replaceTable compare this old copy with the resynced
                // table.
                cmdTbl = (QueryTable)table.clone();
            } catch(CloneNotSupportedException cse) {
                logger.error(cse);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            this.report.getDataContext();
            // A null change set means there is nothing to do for this table.
            QueryTable.TableChanges changes = table.resync(qeParamFields);
            if(changes == null) {
                continue;
            }
            if(changes.tableChanges == 0 && (changes.fieldChanges == 0 || changes.parameterChanges == 0)) {
                checkFieldChanges(cmdTbl, table, changes);
            }
            // Bit 2 of tableChanges sets ADDED (1) in flags and, further down, removes the table;
            // bit 4 or 0x10 sets REORDERED (8). Bits 1 and 8 are asserted never to appear.
            // Example: tableChanges 0x14 sets only changeBits bit 8.
            if(changes.tableChanges != 0) {
                Assert.that((changes.tableChanges & 1) == 0, "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._added) == 0");
                if((changes.tableChanges & 2) != 0) {
                    flags.changeBits |= 1;
                }
                if((changes.tableChanges & 4) != 0 || (changes.tableChanges & 0x10) != 0) {
                    flags.changeBits |= 8;
                }
                Assert.that((changes.tableChanges & 8) == 0, "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._reordered) == 0");
            }
            // Any property change sets RENAMED (16).
            if(changes.propertyChanges != 0) {
                flags.changeBits |= 16;
            }
            // Field and parameter change sets map the same way: bit 1 or 2 sets DEFAULT (8192),
            // and bit 4, 8 or 0x10 sets MARKED (16384). Example: fieldChanges 6, bits 2 and 4,
            // adds 8192 and 16384, 24576 in all.
            if(changes.fieldChanges != 0) {
                if((changes.fieldChanges & 1) != 0) {
                    flags.changeBits |= 8192;
                }
                if((changes.fieldChanges & 2) != 0) {
                    flags.changeBits |= 8192;
                }
                if((changes.fieldChanges & 4) != 0 || (changes.fieldChanges & 0x10) != 0) {
                    flags.changeBits |= 16384;
                }
                if((changes.fieldChanges & 8) != 0) {
                    flags.changeBits |= 16384;
                }
            }
            if(changes.parameterChanges != 0) {
                if((changes.parameterChanges & 1) != 0) {
                    flags.changeBits |= 8192;
                }
                if((changes.parameterChanges & 2) != 0) {
                    flags.changeBits |= 8192;
                }
                if((changes.parameterChanges & 4) != 0 || (changes.parameterChanges & 0x10) != 0) {
                    flags.changeBits |= 16384;
                }
                if((changes.parameterChanges & 8) != 0) {
                    flags.changeBits |= 16384;
                }
            }
            // Unless only recording, a table with bit 2 set is removed by its old alias even if
            // the report uses it. Otherwise changed fields make replaceTable move report fields
            // and links from the pre-resync clone to the resynced table, and changed parameters
            // resync the report's field definitions.
            if(!(isReplaceTable)) {
                if((changes.tableChanges & 2) != 0) {
                    removeTable(oldTableAlias, true, false);
                } else {
                    if(changes.fieldChanges != 0) {
                        replaceTable(cmdTbl, table, true, false);
                    }
                    if(changes.parameterChanges != 0) {
                        readContext.syncFieldsWithDatabase(false);
                    }
                }
            }
        }
        // Links whose two ends no longer have equal types are dropped last, once every table has
        // been handled.
        removeInvalidLinks();
    }

    /**
     * Splits the name around "." into at most two parts, the table alias and the field name, so
     * "Orders.Amount" looks up field Amount of table Orders. A name with no dot throws
     * DatabaseFieldDoesNotExist.
     */
    public RecordField findField(String qualifiedName) throws DataInterfaceException {
        String[] nameParts = StringUtil.split(qualifiedName, ".", 2);
        Assert.that(nameParts.length <= 2, "Failed Assert: nameParts.length <= 2");
        if(nameParts.length < 2) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", qualifiedName);
        }
        return findFieldByTable(nameParts[1], nameParts[0]);
    }

    /**
     * The alias lookup ignores case; the field lookup uses the table's field collection
     * findByName. A missing table, a missing field or an engine failure all end in
     * DataInterfaceException, the first two naming the field.
     */
    public RecordField findFieldByTable(String fieldName, String tableName) throws DataInterfaceException {
        QueryTable table = findTableByAlias(tableName);
        if(table == null) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", fieldName);
        }
        RecordField field = null;
        try {
            field = (RecordField)table.getFields().findByName(fieldName);
        } catch(QueryEngineException ex) {
            logger.error(ex);
            throw new DataInterfaceException(ex);
        }
        if(field == null) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", fieldName);
        }
        return field;
    }

    /**
     * Concatenates every table's parameter fields in table order.
     */
    public List getAllFields(boolean sorted) throws QueryEngineException {
        List retVal = new ArrayList();
        int tableCount = this.tables.size();
        for(int i = 0; i < tableCount; ++i) {
            retVal.addAll(((QueryTable)this.tables.get(i)).getParameterFields());
        }
        return retVal;
    }

    /**
     * Appends, for each table in order, that table's parameter field named fieldName if it has
     * one; with bExpanded only COMMAND_PARAMETER fields are kept. Several tables can contribute,
     * so fields may gain more than one entry.
     */
    public void collectFieldsFiltered(String fieldName, List fields, boolean bExpanded) throws QueryEngineException {
        for(int i = 0; i < this.tables.size(); ++i) {
            QueryTable table = (QueryTable)this.tables.get(i);
            TableField field = (TableField)table.getParameterFields().findByName(fieldName);
            if(field != null) {
                boolean bAdd = true;
                if(bExpanded) {
                    bAdd = field.getKind() == FieldKind.COMMAND_PARAMETER;
                }
                if(bAdd) {
                    fields.add(field);
                }
            }
        }
    }

    /**
     * Same search over the distinct connections' parameter fields instead of the tables'; each
     * connection adds at most its one match.
     */
    public void collectFields(String fieldName, List fields) throws QueryEngineException {
        for(Iterator it = getConnections().iterator(); it.hasNext(); ) {
            TableField field;
            DataConnection connection = (DataConnection)it.next();
            FieldCollection qeFields = connection.getParameterFields();
            if((field = (TableField)qeFields.findByName(fieldName)) == null) {
                continue;
            }
            fields.add(field);
        }
    }

    /**
     * Connects the tables without allowing new connections, builds an unnamed SQL-expression query
     * on the first connection over the given fields' tables, validates it, and reports its value
     * type and length as QueryOptions of kind SQL_EXPRESSION. A validation failure is logged and
     * rethrown as DataInterfaceException.
     */
    public QueryOptions getSqlQuery(String sql, Set fields) throws DataInterfaceException, QueryEngineException {
        ensureConnected(false);
        SqlQuery qeTable = createQueryTable(sql, fields);
        try {
            qeTable.validate();
        } catch(QueryEngineException ex) {
            logger.warn(ex);
            throw new DataInterfaceException(ex);
        }
        QueryOptions options = new QueryOptions();
        options.kind = QueryEngine.SQL_EXPRESSION;
        options.valueType = qeTable.getValueType();
        options.length = qeTable.getLength();
        return options;
    }

    /**
     * Connects every table in the current link mode; true when any connection changed.
     */
    public boolean ensureConnected(boolean allowCreateNew) throws ConnectionException, QueryEngineException {
        return connectAll(allowCreateNew, false);
    }

    /**
     * Visits each table; with reportUsesStoredProcs only tables backed by a pushed data source are
     * connected. The result is true if any connectTable call reported a change, and the first
     * ConnectionException stops the loop and propagates.
     */
    public boolean connectAll(boolean allowCreateNew, boolean reportUsesStoredProcs) throws ConnectionException, QueryEngineException {
        boolean changes = false;
        for(Iterator it = this.tables.iterator(); it.hasNext(); ) {
            QueryTable table = (QueryTable)it.next();
            if(reportUsesStoredProcs && !isPushedDataSource(table)) {
                continue;
            }
            if(logger.isInfoEnabled()) {
                logger.info("Need Connection for this table: " + table.toString());
            }
            if(connectTable(table, allowCreateNew)) {
                changes = true;
            }
        }
        return changes;
    }

    /**
     * Tries to connect every table whose connection is not yet connected; a table that fails is
     * left as it is and the loop goes on, so no ConnectionException leaves this method.
     */
    public void prepareConnections() {
        for(Iterator it = this.tables.iterator(); it.hasNext(); ) {
            QueryTable table = (QueryTable)it.next();
            DataConnection qeCon = table.getConnection();
            TableConnectionHelper con = new TableConnectionHelper(this, qeCon);
            if(con.isConnected()) {
                continue;
            }
            try {
                con.tryConnect();
            } catch(ConnectionException ce) {
            }
        }
    }

    /**
     * Runs the session's matchLogon over each distinct connection, which must be a LogonConnection
     * or the cast throws. It is meant to run only while logonMatch is false, so the mode passed is
     * NO_LOGON_MATCH; the first engine failure is logged and ends the loop as ReportException.
     */
    public synchronized void matchConnections() throws ReportException {
        Assert.that(!logonMatch, "Failed Assert: !MatchLogonInfo");
        Assert.that(session != null);
        for(Iterator it = getConnections().iterator(); it.hasNext(); ) {
            LogonConnection lcon = (LogonConnection)it.next();
            try {
                session.matchLogon(lcon, getConnectionMode(), true);
            } catch(QueryEngineException ex) {
                logger.log(Level.ERROR, "Exception in DataInterface.matchConnections().", ex);
                throw new ReportException(ex);
            }
        }
        
    }

    /**
     * Tells whether the table needs a database connection. Any non-COMMAND table and any command
     * table with command text answer true. A command table without text answers true when it has
     * no schema, and otherwise only when its schema kind is not EMPTY. An engine failure while
     * asking answers true.
     */
    static boolean isDatabaseTable(QueryTable table) {
        boolean retVal = true;
        if(table.getTableType() != TableType.COMMAND) {
            return retVal;
        }
        try {
            if(table.getCommandText().length() > 0) {
                return retVal;
            }
            TableSchema sch = table.getSchema(null);
            if(sch == null) {
                return retVal;
            }
            return sch.getSchemaKind() != PageFooterSection.EMPTY;
        } catch(QueryEngineException ex) {

            return retVal;
        }

    }

    /**
     * Connects one table's connection through a helper. If it is already logged on, or the table
     * needs no database (see isDatabaseTable), the answer is false and nothing is done. Otherwise
     * it connects in NORMAL mode when allowCreateNew is set and in this instance's link mode when
     * not, returning what the helper's connect returns.
     */
    public boolean connectTable(QueryTable table, boolean allowCreateNew) throws ConnectionException, QueryEngineException {
        DataConnection qeCon = table.getConnection();
        TableConnectionHelper con = new TableConnectionHelper(this, qeCon);
        if(con.isLoggedOn()) {
            return false;
        }
        if(!isDatabaseTable(table)) {
            return false;
        }
        try {
            return con.connect(allowCreateNew ? LinkMode.NORMAL : getLinkMode(), false);
        } catch(ConnectionException ex) {
            // A connection that cannot be made wants logon information: the failure names the table.
            throw new ConnectionException(new LogonFailedException(table, ex));
        }
    }

    String getCaseName() {
        return this.caseName;
    }

    void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    /**
     * A database field yields its query field directly; an SQL expression field gets a new SQL
     * query built on the first connection. Any other field kind asserts and throws
     * UnexpectedFieldType.
     */
    public FieldReference resolveField(FieldDefinition2 field) throws DataInterfaceException {
        if(field instanceof DatabaseFieldDefinition) {
            return ((DatabaseFieldDefinition)field).getQueryField();
        }
        if(field instanceof SqlExpressionField) {
            return buildQueryTable((SqlExpressionField)field);
        }
        Assert.that(false, "UnexpectedFieldType");
        throw new DataInterfaceException(DataInterfaceResources.getFactory(), "UnexpectedFieldType");
    }

    /**
     * Looks up an existing SQL query of the first connection, using the SQL text as the name; null
     * when there are no tables or no such query.
     */
    SqlQuery getQueryTable(String sql) throws DataInterfaceException {
        DataConnection qeCon = getFirstConnection();
        if(qeCon == null) {
            return null;
        }
        try {
            return (SqlQuery)qeCon.getSqlQueries().findByName(sql);
        } catch(QueryEngineException ex) {
            logger.error(ex);
            throw new DataInterfaceException(ex);
        }
    }

    /**
     * Names the query after the field, carries the field's declared value type and byte size into
     * the options, and makes the field's dependents its source tables.
     */
    private SqlQuery buildQueryTable(SqlExpressionField sqlField) throws DataInterfaceException {
        String tableName = sqlField.getName();
        String sql = sqlField.getSqlExpression();
        QueryOptions options = new QueryOptions();
        options.kind = QueryEngine.SQL_EXPRESSION;
        options.valueType = sqlField.getValueType();
        options.length = sqlField.getSizeInBytes();
        return createTableWithFields(tableName, sql, sqlField.getDependents(), options);
    }

    /**
     * Unnamed query with default SQL-expression options.
     */
    private SqlQuery createQueryTable(String sql, Set fields) throws DataInterfaceException {
        return createTableWithFields("", sql, fields, null);
    }

    /**
     * Creates the SQL query on the first connection, which every expression therefore uses, then
     * adds the distinct tables of innerfields to its source tables. Each element of innerfields
     * must be a DatabaseFieldDefinition or the cast throws. With no tables there is no connection,
     * and SqlExpressionsNotSupported is thrown.
     */
    private SqlQuery createTableWithFields(String tableName, String sql, Set innerfields, QueryOptions options) throws DataInterfaceException {
        DataConnection qeCon = getFirstConnection();
        if(qeCon == null) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "SqlExpressionsNotSupported");
        }
        if(options == null) {
            options = new QueryOptions();
            options.kind = QueryEngine.SQL_EXPRESSION;
        }
        SqlQuery qeTable;
        try {
            qeTable = qeCon.createSqlQuery(sql, tableName, options);
        } catch(QueryEngineException ex) {
            logger.warn(ex);
            throw new DataInterfaceException(ex);
        }
        // A set, so three fields drawn from the same two tables add two source tables, not three.
        Set tables = new HashSet();
        for(Iterator it = innerfields.iterator(); it.hasNext(); ) {
            tables.add(((DatabaseFieldDefinition)it.next()).getQueryField().getTable());
        }
        FieldSet qeFields = qeTable.getSourceTables();
        for(Iterator it = tables.iterator(); it.hasNext(); ) {
            QueryTable sourceTable = (QueryTable)it.next();
            qeFields.add(sourceTable);
        }
        return qeTable;
    }

    /**
     * Fills the six buffers for table i from its connection: tableName gets the driver library
     * name, the logon buffers come from the helper, and connectionSql gets the connection string.
     * All buffers are emptied first, so even when i is out of range the caller sees them cleared
     * before IndexOutOfBoundsException.
     */
    public void getTableSql(int i, StringBuffer tableName, StringBuffer sourceTableName, StringBuffer ownerName, StringBuffer expression, StringBuffer sql, StringBuffer connectionSql) throws DataInterfaceException {
        tableName.delete(0, tableName.length());
        sourceTableName.delete(0, sourceTableName.length());
        ownerName.delete(0, ownerName.length());
        expression.delete(0, expression.length());
        sql.delete(0, sql.length());
        connectionSql.delete(0, connectionSql.length());
        if(i >= getTableCount()) {
            throw new IndexOutOfBoundsException("Invalid table number");
        }
        QueryTable curTable = getTable(i);
        DataConnection qeCon = curTable.getConnection();
        TableConnectionHelper con = new TableConnectionHelper(this, qeCon);
        try {
            // the first part is the driver's library the connection is made with
            tableName.append(qeCon.getDllName());
            con.getLogonInfo(sourceTableName, ownerName, expression, sql);
            con.getConnectionString(connectionSql);
        } catch(QueryEngineException ex) {
            logger.error(ex);
            throw new DataInterfaceException(ex);
        }
    }

    /**
     * Pushes logon values onto table i's connection through a helper. With no tables it silently
     * does nothing; an index at or past the count throws IndexOutOfBoundsException.
     */
    public void setTableSql(int i, String tableName, String ownerName, String expression, String sql, boolean allowCreateNew) throws DataInterfaceException {
        if(getTableCount() > 0) {
            if(i >= getTableCount()) {
                throw new IndexOutOfBoundsException("Invalid table number");
            }
            QueryTable curTable = getTable(i);
            DataConnection qeCon = curTable.getConnection();
            TableConnectionHelper con = new TableConnectionHelper(this, qeCon);
            try {
                con.setLogonInfo(tableName, ownerName, expression, sql, allowCreateNew);
            } catch(QueryEngineException ex) {
                logger.error(ex);
                throw new DataInterfaceException(ex);
            }
        }
    }

    /**
     * Reloads the fields of table i through its connection helper, appending new ones when asked.
     * An index at or past the count throws IllegalArgumentException carrying the localized
     * InvalidTableIndex text; tables that need no database connection are skipped.
     */
    public void refreshTableFields(int i, boolean appendNewFields) throws ConnectionException, QueryEngineException {
        if(i >= getTableCount()) {
            ConnectionException cex = new ConnectionException(DataInterfaceResources.getFactory(), "InvalidTableIndex");
            throw new IllegalArgumentException(cex.getLocalizedMessage(this.report.getLocale()));
        }
        QueryTable qeTable = getTable(i);
        if(!isDatabaseTable(qeTable)) {
            return;
        }
        DataConnection qeCon = qeTable.getConnection();
        TableConnectionHelper con = new TableConnectionHelper(this, qeCon);
        con.refreshFields(appendNewFields);
    }

    public boolean isSaving() {
        return (this.sessionSaver != null);
    }

    /**
     * Starts a save: creates the saver, writes tables and links to the QESession stream of
     * repOleStorage, then writes this instance's record with their ids. On success the saver stays
     * open so saveField can still hand out ids, and the caller must end with finishSaving. On any
     * failure the saver is closed and the error wrapped in ReportException.
     */
    public void save(ObjectWriter cWriter, DirectoryEntry repOleStorage) throws ReportException, SerializationException {
        Assert.that(!isSaving());
        Assert.that(!isLoading());
        if(this.sessionSaver != null) {
            Assert.that(false);
            throw new ReportException(DataInterfaceResources.getFactory(), "ErrorSavingDatabaseInfo");
        }
        this.sessionSaver = this.session.createSaver();
        try {
            // The ids that writeState and saveField use come from the same saver that wrote the
            // session stream, so the stream is written first.
            saveSessionData(repOleStorage);
            writeState(cWriter);
        } catch(Exception ex) {
            finishSaving();
            throw new ReportException(DataInterfaceResources.getFactory(), "", ex);
        }
    }

    /**
     * Id under which the open saver knows the field; only valid between save and finishSaving.
     */
    public int saveField(RecordField field) throws ReportException, SerializationException {
        return saveObject(field);
    }

    /**
     * Closes the saver if one is open; finally clears it even when close fails, so a new save can
     * start.
     */
    public void finishSaving() throws ReportException, SerializationException {
        try {
            if(this.sessionSaver != null) {
                this.sessionSaver.close();
            }
        } catch(QueryEngineException ex) {
            logger.error(ex);
            throw new ReportException(ex);
        } finally {
            this.sessionSaver = null;
        }
    }

    public void saveToFile() throws ReportException, SerializationException {
        try {
            SessionSaver sSaver = this.session.createSaver();
            try {
                Object[] objectsToSave = getAllTablesAndLinks();
                String sessionFileName = "qesession.xml";
                sSaver.setOutputFile("c:\\temp\\" + sessionFileName);
                sSaver.save(objectsToSave, 2, 1);
            } finally {
                sSaver.close();
            }
        } catch(QueryEngineException ex) {
            logger.error(ex);
            throw new ReportException(ex);
        }
    }

    /**
     * Builds a fresh instance on the document's cached session and fills it from storage. The
     * loader is left open so getFieldById works, and the caller must call finishLoading
     * afterwards.
     */
    public static DataInterface load(ReportDefinitionView report, RecordReader cReader, DirectoryEntry repOleStorage) throws ReportException, SerializationException {
        DataInterface dataInt = new DataInterface(report);
        dataInt.loadSession(cReader, repOleStorage);
        return dataInt;
    }

    public boolean isLoading() {
        return (this.sessionLoader != null);
    }

    /**
     * Loads the session stream, reads this instance's record, then matches logons. A
     * ReportException at any of these steps closes the loader before being rethrown, leaving the
     * instance no longer loading.
     */
    private void loadSession(RecordReader cReader, DirectoryEntry repOleStorage) throws ReportException, SerializationException {
        Assert.that(!isSaving(), "Failed Assert: !isSaving ()");


        Assert.that(!isLoading(), "Failed Assert: !isLoading ()");
        
        Assert.that(this.session != null);
        if(this.sessionLoader != null) {
            Assert.that(false, "sessionLoader != null");
            throw new ReportException(DataInterfaceResources.getFactory(), "ErrorLoadingDatabaseInfo");
        }
        try {
            loadSessionData(repOleStorage);
            readState(cReader);
            // Logon matching is skipped while the static logonMatch flag is set.
            if(!(logonMatch)) {
                matchConnections();
            }
        } catch(ReportException ex) {
            finishLoading();
            logger.error(ex);

            throw ex;
        }

        
    }

    /**
     * Turns a saved id from another record back into its RecordField through the open loader; id 0
     * is asserted never to be passed, and with no loader it throws ErrorLoadingDatabaseInfo.
     */
    public RecordField getFieldById(int id) throws ReportException, SerializationException {
        Assert.that(id != 0, "Failed Assert: saveID != 0");

        if(this.sessionLoader == null) {
            Assert.that(false, "sessionLoader == null");
            throw new ReportException(DataInterfaceResources.getFactory(), "ErrorLoadingDatabaseInfo");
        }
        return (RecordField)loadObject(id);
    }

    /**
     * Closes the loader if present and clears it in finally, so isLoading is false afterwards even
     * when close throws.
     */
    public void finishLoading() throws ReportException, SerializationException {
        try {

            if(this.sessionLoader != null) {
                this.sessionLoader.close();
            }
        } catch(QueryEngineException ex) {
            logger.error(ex);
            throw new ReportException(ex);
        } finally {
            this.sessionLoader = null;
        }

    }

    public LinkMode getLinkMode() {
        return this.linkMode;
    }

    public void setLinkMode(LinkMode mode) {
        this.linkMode = mode;
    }

    /**
     * DEFAULT when there is no report; otherwise the source mode of the report's data context.
     */
    DataSourceMode getFieldOptions() {
        if(this.report == null) {
            return DataSourceMode.DEFAULT;
        }
        return this.report.getDataContext().getSourceMode();
    }

    public ReportDefinitionView getReport() {
        return this.report;
    }

    public SessionState getOptions() {
        return this.options;
    }

    /**
     * Appends the table; see insertTable.
     */
    protected void addTable(QueryTable qeTable) {
        insertTable(qeTable, -1);
    }

    /**
     * Adds the table at insertIdx, or at the end when insertIdx is negative, and registers it
     * under its normalized alias. The alias is asserted not to be taken; insertTableAt makes it
     * unique with uniqueAlias before calling this.
     */
    protected void insertTable(QueryTable qeTable, int insertIdx) {
        String tableAlias = qeTable.getAlias();
        Assert.that(findTableByAlias(tableAlias) == null, "Failed Assert: lookupTableByAlias (tableAlias) == null");
        if(insertIdx < 0) {
            this.tables.add(qeTable);
        } else {
            this.tables.add(insertIdx, qeTable);
        }
        String key = tableAlias.toLowerCase().trim();
        this.tablesByAlias.put(key, qeTable);
        if(logger.isDebugEnabled()) {
            logger.debug("Table added to report (" + qeTable.toString() + ").");
        }
    }

    /**
     * Writes all tables and links through the open saver into a temporary file, then copies that
     * file into the QESession document of the storage. Both streams are closed and the temporary
     * file deleted in finally, whether or not saving succeeded.
     */
    void saveSessionData(DirectoryEntry repOleStorage) throws SerializationException, QueryEngineException, ReportException, IOException {
        Assert.that(this.sessionSaver != null);
        OutputStream fout = null;
        InputStream fin = null;

        // The saver writes to an OutputStream while createDocument reads an InputStream, so a file
        // sits between them.
        File tmpFile = File.createTempFile("tslv", null);
        try {
            fout = new FileOutputStream(tmpFile);
            Object[] objectsToSave = getAllTablesAndLinks();
            this.sessionSaver.setOutput(fout);
            this.sessionSaver.save(objectsToSave, (1 | 0x10000 | 0x20000), 1);
            fin = new FileInputStream(tmpFile);
            repOleStorage.createDocument("QESession", fin);
        } finally {
            if(fout != null) {
                fout.close();
            }
            if(fin != null) {
                fin.close();
            }
            if(!tmpFile.delete()) {
                Assert.that(false);
            }
        }

        
    }

    /**
     * Writes this instance's record: the table count and each table's saver id, the link count and
     * each link's id, the three option triples, then the note. readState reads them in the same
     * order, so any change here must be mirrored there.
     */
    void writeState(ObjectWriter cWriter) throws ReportException, SerializationException {
        cWriter.beginRecord(351, 1792, 4);
        cWriter.writeCount(this.tables.size());
        for (Iterator it = this.tables.iterator(); it.hasNext();) {
            QueryTable table = (QueryTable)it.next();
            int saveID = saveObject(table);
            cWriter.writeId(saveID);
        }
        cWriter.writeCount(this.links.size());
        for (Iterator it = this.links.iterator(); it.hasNext();) {
            DataLink link = (DataLink)it.next();
            int saveID = saveObject(link);
            cWriter.writeId(saveID);
        }
        cWriter.writeFlag(this.options.primaryFlag);
        cWriter.writeString(this.options.primaryName);
        cWriter.writeString(this.options.primaryValue);
        cWriter.writeFlag(this.options.secondaryFlag);
        cWriter.writeString(this.options.secondaryName);
        cWriter.writeString(this.options.secondaryValue);
        cWriter.writeFlag(this.options.tertiaryFlag);
        cWriter.writeString(this.options.tertiaryName);
        cWriter.writeString(this.options.tertiaryValue);
        cWriter.writeString(this.note);
        cWriter.endRecord();
    }

    /**
     * Tables first, then links, each in list order; saveSessionData and saveToFile pass this array
     * to the saver.
     */
    Object[] getAllTablesAndLinks() {
        List list = new ArrayList();
        list.addAll(this.tables);
        list.addAll(this.links);
        return list.toArray();
    }

    /**
     * Asks the open saver for the object's id. With no saver or a null object it asserts and
     * throws ErrorSavingDatabaseInfo, and an engine failure becomes ReportException.
     */
    int saveObject(Object obj) throws ReportException, SerializationException {
        try {
            Assert.that(isSaving(), "Failed Assert: isSaving ()");
            
            
            if(this.sessionSaver != null && obj != null) {
                return this.sessionSaver.getObjectId(obj);
            }
            Assert.that(false, "Failed Assert: sessionSaver == null || obj == null");
            throw new ReportException(DataInterfaceResources.getFactory(), "ErrorSavingDatabaseInfo");
        } catch(QueryEngineException ex) {
            logger.error(ex);
            throw new ReportException(ex);
        }
    }

    /**
     * Opens the QESession document of the storage and has a new loader read the whole session from
     * it, so loadObject can later turn ids into objects. A document that cannot be opened throws
     * ReportException before any loader exists; a loader failure closes the stream first.
     */
    void loadSessionData(DirectoryEntry repOleStorage) throws ReportException, SerializationException {
        if(repOleStorage == null) {
            throw new NullPointerException();
        }
        Assert.that(this.sessionLoader == null, "Failed Assert: sessionLoader == null");
        DocumentInputStream fin = null;
        try {
            DocumentEntry oleStream = (DocumentEntry)repOleStorage.getEntry("QESession");
            fin = new DocumentInputStream(oleStream);
        } catch(IOException ex) {
            logger.error(ex);
            throw new ReportException(ex);
        }
        try {

            this.sessionLoader = this.session.createLoader();
            this.sessionLoader.setInput(fin);
            this.sessionLoader.load(1);

        } catch(QueryEngineException ex) {
            closeQuietly(fin);
            logger.error(ex);
            throw new ReportException(ex);
        }

    }

    private static void closeQuietly(InputStream in) {
        if(in == null) {
            return;
        }
        try {
            in.close();
        } catch(IOException ex) {
            logger.warn(ex);
        }
    }

    /**
     * Rebuilds the table list and links from saved ids, in the order writeState wrote them. Each
     * table goes through addTable and marks the document: a COMMAND table sets HAS_COMMAND_TABLE,
     * and a connection on the query driver library sets USES_QUERY_DLL. Links go through addLink,
     * whose rejection becomes ReportException.
     */
    void readState(RecordReader cReader) throws ReportException, SerializationException {
        cReader.beginRecord(351, 1792, 101);
        ReportDocument doc = this.report.getDocument();
        int tableCount = cReader.readCount();
        for(int i = 0; i < tableCount; ++i) {
            int saveID = cReader.readId();
            Assert.that(saveID != 0);
            QueryTable qeTable = (QueryTable)loadObject(saveID);
            Assert.that(qeTable != null);
            addTable(qeTable);
            if(qeTable.getTableType() == TableType.COMMAND) {
                doc.setFlag(ReportFlags.HAS_COMMAND_TABLE, true);
            }
            // Reading the library name may fail; that only leaves the flag unset, and loading goes
            // on.
            DataConnection connection = qeTable.getConnection();
            if(connection != null) {
                try {
                    String dllname = connection.getDllName();
                    if(dllname != null && dllname.equals("crdb_query.dll")) {
                        doc.setFlag(ReportFlags.USES_QUERY_DLL, true);
                    }
                } catch(QueryEngineException queryEngineException) {

                }
            }
        }
        int linkCount = cReader.readCount();
        int i;
        for(i = 0; i < linkCount; ++i) {
            int saveID = cReader.readId();
            Assert.that(saveID != 0);
            DataLink link = (DataLink)loadObject(saveID);
            Assert.that(link != null);
            try {
                addLink(link);
            } catch(DataInterfaceException ex) {
                throw new ReportException(ex);
            }
        }
        // The options and the note are optional at the end of the record. When the record ends
        // after the links, options keep the session's current values; when it ends after the
        // options, the note stays as it was.
        if(cReader.remaining() > 0) {
            this.options.primaryFlag = cReader.readFlag();
            this.options.primaryName = cReader.readString();
            this.options.primaryValue = cReader.readString();
            this.options.secondaryFlag = cReader.readFlag();
            this.options.secondaryName = cReader.readString();
            this.options.secondaryValue = cReader.readString();
            this.options.tertiaryFlag = cReader.readFlag();
            this.options.tertiaryName = cReader.readString();
            this.options.tertiaryValue = cReader.readString();
            if(cReader.remaining() > 0) {
                this.note = cReader.readString();
            }
        }

        cReader.endRecord();
    }

    /**
     * Resolves a saved id through the open loader, turning an engine failure into ReportException;
     * with no loader it throws ErrorLoadingDatabaseInfo.
     */
    Object loadObject(int saveID) throws ReportException, SerializationException {
        try {
            Assert.that(isLoading(), "Failed Assert: isLoading ()");
            Assert.that(saveID != 0);
            if(this.sessionLoader == null) {
                Assert.that(false, "sessionLoader == null");
                throw new ReportException(DataInterfaceResources.getFactory(), "ErrorLoadingDatabaseInfo");
            }
            return this.sessionLoader.getObject(saveID);
        } catch(QueryEngineException ex) {
            logger.error(ex);
            throw new ReportException(ex);
        }
    }

    /**
     * Returns the document's session, creating and caching one on first use. Being static
     * synchronized, concurrent constructors for the same document get the same session object.
     */
    private static synchronized QueryJoinSpec getCachedSession(Object document) throws QueryEngineException {
        Object key = document;
        Object session = sessionCache.get(key);
        if(session == null) {
            session = createSession();
            sessionCache.put(key, session);
        }
        return (QueryJoinSpec)session;
    }

    /**
     * A new TableConnection given a fixed class id serves as the session.
     */
    private static QueryJoinSpec createSession() throws QueryEngineException {
        QueryJoinSpec newSession = new TableConnection();
        newSession.setClassId("{D438F301-3448-11d6-BF2B-00609708411E}");
        return newSession;
    }

    /**
     * Sets tableChanges.fieldChanges when a field the report relies on differs between
     * originalTbl, taken before resync, and currentTbl. It gathers the original's in-use fields
     * and link ends, then checks them in turn: a field missing by name in the current table gives
     * 2, and a different value type or length gives 4. Example: a field defined as a 20-byte
     * string that now reports 30 bytes sets 4.
     */
    public void checkFieldChanges(QueryTable originalTbl, QueryTable currentTbl, QueryTable.TableChanges tableChanges) throws QueryEngineException, DataInterfaceException {
        ReadContext readContext = this.report.getFormatProperties();
        List list = new ArrayList();
        hasLinkedFields(originalTbl, true, list);
        collectLinkedFields(originalTbl, list);
        Iterator it = list.iterator();
        // The loop ends once fieldChanges is non-zero, so only the first changed field is
        // reported.
        while(it.hasNext() && tableChanges.fieldChanges == 0) {
            RecordField field = (RecordField)it.next();
            if(field == null) {
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
            }
            String nameField = field.getName();
            String descriptionField = field.getFormulaName();
            RecordField newField = currentTbl.findField(nameField);
            if(newField == null) {
                tableChanges.fieldChanges = 2;
                break;
            } else {
                // The report's own field definition, when there is one, supplies the expected type
                // and length; otherwise the original engine field does.
                DatabaseFieldDefinition fieldDefinition = readContext.findDatabaseField(descriptionField);
                ValueType originalFieldValueType=null;
                int originalFieldLength=0;
                if(fieldDefinition == null) {
                    originalFieldLength = field.getLength();
                    originalFieldValueType = field.getValueType();
                } else {
                    originalFieldLength = fieldDefinition.getLength();
                    originalFieldValueType = fieldDefinition.getValueType();
                }
                if(originalFieldValueType != newField.getValueType() || originalFieldLength != newField.getLength()) {
                    tableChanges.fieldChanges = 4;
                }
            }
        }
    }

    /**
     * Drops the table with that alias, if any: clears parameter formula text for its fields,
     * removes the report's field definitions for them, drops links touching the table, takes it
     * out of the list and map, resyncs the report fields and finishes the structure change on the
     * main report. When removeIfInUse is false and a field is in use, it throws ErrorRemovingTable
     * and changes nothing.
     */
    public void removeTable(String tableAlias, boolean removeIfInUse, boolean includeFormulaFields) throws DataInterfaceException, QueryEngineException {
        QueryTable qeTable;
        String key = tableAlias.toLowerCase().trim();
        if((qeTable = findTableByAlias(key)) == null) {
            return;
        }
        try {
            // The in-use check passes no list, so it returns at the first used field.
            if(!(removeIfInUse) && isTableInUse(key, null, false)) {
                Assert.that(false, "!removeIfInUse");
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ErrorRemovingTable");
            }
            ReadContext readContext = this.report.getFormatProperties();
            FieldSet qeFields = qeTable.getFields();
            Iterator it;
            // Two passes: every field's parameter formula text is cleared before any field
            // definition is removed.
            for(it = qeFields.iterator(); it.hasNext(); ) {
                RecordField field = (RecordField)it.next();
                readContext.clearParameterFormulaText(field);
            }
            for(it = qeFields.iterator(); it.hasNext(); ) {
                RecordField field = (RecordField)it.next();
                readContext.removeDatabaseField(field);
            
            }
        } catch(QueryEngineException ex) {
            logger.error(ex);
            throw new DataInterfaceException(ex);
        }
        removeLinksForTable(qeTable);

        this.tables.remove(qeTable);
        this.tablesByAlias.remove(key);

        this.report.getFormatProperties().syncFieldsWithDatabase(false);
        updateReport();
    }

    /**
     * Removes the table from the list and its alias from the map without touching links or report
     * fields. Returns its former index, or -1 if it was not in the list; the alias entry is
     * removed either way.
     */
    protected int removeTableObject(QueryTable qeTable) {
        int tableIndex = this.tables.indexOf(qeTable);
        if(tableIndex >= 0) {
            this.tables.remove(tableIndex);
        }
        this.tablesByAlias.remove(qeTable.getAlias().toLowerCase().trim());
        return tableIndex;
    }

    /**
     * Without a map, or without an entry for alias, the alias comes back unchanged.
     */
    private static String resolveAlias(Map translatedAliases, String alias) {
        if(translatedAliases == null) {
            return alias;
        }
        String newAlias = (String)translatedAliases.get(alias);
        return (newAlias == null ? alias : newAlias);
    }

    /**
     * Applies a field mapping to every field of the tables named in spec; a null spec does
     * nothing. Checks run first: an unknown alias, a missing target table or field, or any
     * incompatible type stops the mapping with MappingException before anything changes. Only then
     * are fields deleted and replaced, and a failure during that step is wrapped as
     * FieldMappingFatalError.
     */
    public void applyMapping(MappingSpec spec) throws QueryEngineException, MappingException {
        if(spec == null) {
            return;
        }
        Set aliases = spec.getTableAliases();
        List sources = new ArrayList();
        for(Iterator it = aliases.iterator(); it.hasNext(); ) {
            String alias = (String)it.next();
            QueryTable table = findTableByAlias(alias);
            if(table == null) {
                throw new MappingException(DataInterfaceResources.getFactory(), "TableAliasNotFound", alias, (List)null);
            }
            FieldSet qeFields = table.getFields();
            for(Iterator fit = qeFields.iterator(); fit.hasNext(); ) {
                RecordField field = (RecordField)fit.next();
                sources.add(field);
            }
        }
        List errFields = new ArrayList();
        List stdSourceFields = new ArrayList();
        List stdTargetFields = new ArrayList();
        List cFields = new ArrayList();
        // Each source field is sorted into one case: mapped to DELETE, left alone (no mapping, or
        // a mapping to its own formula name), paired with a compatible target, or recorded as an
        // error.
        for(Iterator fit = sources.iterator(); fit.hasNext(); ) {
            RecordField sourceField = (RecordField)fit.next();
            FieldMapping fieldMapping = new FieldMapping(sourceField.getFormulaName());
            fieldMapping = spec.map(fieldMapping);
            if(fieldMapping == MappingAction.DELETE) {
                cFields.add(sourceField);
                continue;
            }
            if(fieldMapping != null) {
                String descriptionFieldTarget = sourceField.getFormulaName();
                String descriptionFieldDestination = fieldMapping.getTargetFormulaName();
                if(descriptionFieldTarget.equals(descriptionFieldDestination)) {
                    continue;
                }
                QueryTable targetTable = findTableByAlias(fieldMapping.getTargetAlias());
                if(targetTable == null) {
                    throw new MappingException(DataInterfaceResources.getFactory(), "TableAliasNotFound", fieldMapping.getTargetAlias(), (List)null);
                }
                RecordField targetField = targetTable.findField(fieldMapping.getTargetFieldName());
                if(targetField == null) {
                    throw new MappingException(DataInterfaceResources.getFactory(), "FieldNotFound", fieldMapping.getTargetFormulaName(), (List)null);
                }
                if(areTypesCompatible(sourceField.getValueType(), targetField.getValueType(), false)) {
                    stdSourceFields.add(sourceField);
                    stdTargetFields.add(targetField);
                } else {
                    errFields.add(sourceField);
                }
            }
        }
        // All incompatible fields are reported together, in source order.
        if(errFields.isEmpty() == false) {
            throw new MappingException(DataInterfaceResources.getFactory(), "FieldMappingFailed", Collections.unmodifiableList(errFields));
        }
        try {
            applyFieldMapping(stdSourceFields, stdTargetFields, cFields);
            removeInvalidLinks();
        } catch(Throwable t) {
            throw new MappingException(DataInterfaceResources.getFactory(), "FieldMappingFatalError", t);
        }

    }

    /**
     * Deleted fields first lose their links and parameter formula text. Then each source is paired
     * with the target at the same position in the other list, its report field definition replaced
     * and its links repointed. Last, links whose source and target now share a formula name are
     * dropped: mapping B.y onto A.x turns a link A.x to B.y into A.x to A.x, which is removed.
     */
    protected void applyFieldMapping(List sources, List targets, List toDelete) throws QueryEngineException {
        ReadContext readContext = this.report.getFormatProperties();
        for(Iterator it = toDelete.iterator(); it.hasNext(); ) {
            RecordField deletedField = (RecordField)it.next();
            updateLinks(deletedField, null, false);
            readContext.clearParameterFormulaText(deletedField);
        }
        Iterator targetIt = targets.iterator();
        for(Iterator sourceIt = sources.iterator(); sourceIt.hasNext(); ) {
            Assert.that(targetIt.hasNext(), "target list shorter than source list");
            RecordField sourceField = (RecordField)sourceIt.next();
            RecordField targetField = (RecordField)targetIt.next();
            readContext.replaceDatabaseField(sourceField, targetField, true);
            updateLinks(sourceField, targetField, false);
        }
        Assert.that(!targetIt.hasNext(), "target list longer than source list");
        // Collected first and removed after the loop, so links is not changed while it is
        // iterated.
        List detachedLinks = new ArrayList();
        for(Iterator it = this.links.iterator(); it.hasNext(); ) {
            DataLink dataLink = (DataLink)it.next();
            String sourceName = dataLink.getSourceField().getFormulaName();
            String targetName = dataLink.getTargetField().getFormulaName();
            if(sourceName.equals(targetName)) {
                detachedLinks.add(dataLink);
            }
        }
        for(Iterator it = detachedLinks.iterator(); it.hasNext(); ) {
            DataLink dataLink = (DataLink)it.next();
            this.links.remove(dataLink);
        }
    }

    /**
     * Moves the report from originalTable to newTable field by field. Fields of the original that
     * are in use or at a link end are paired with the first new field of the same name, ignoring
     * case, whose type is compatible. Unpaired fields lose their links and parameter formula text
     * and the structure change is finished; then paired fields have their definitions replaced and
     * links repointed. noWhereFormulaUpdate goes on to updateLinks, which then also drops links
     * whose end types are unequal.
     */
    public void replaceTable(QueryTable originalTable, QueryTable newTable, boolean updateLinks, boolean noWhereFormulaUpdate) throws QueryEngineException {
        ReadContext readContext = this.report.getFormatProperties();
        List lfields = new ArrayList();
        hasLinkedFields(originalTable, true, lfields);
        collectLinkedFields(originalTable, lfields);
        List okSourceFields = new ArrayList();
        List okNewFields = new ArrayList();
        List notOkSourceFields = new ArrayList();
        FieldSet newTargetFields = newTable.getFields();
        Iterator it = lfields.iterator();
        while(it.hasNext()) {
            RecordField srcField = (RecordField)it.next();
            matchFieldPair(srcField, newTargetFields, notOkSourceFields, okSourceFields, okNewFields);
        }
        it = notOkSourceFields.iterator();
        while(it.hasNext()) {
            RecordField field = (RecordField)it.next();
            updateLinks(field, null, noWhereFormulaUpdate);
            readContext.clearParameterFormulaText(field);
        }
        updateReport();
        Iterator srcIt = okSourceFields.iterator();
        Iterator newIt = okNewFields.iterator();
        // matchFieldPair grows both lists together, so they have the same length and the pairs
        // line up.
        while(srcIt.hasNext() && newIt.hasNext()) {
            RecordField sourceField = (RecordField)srcIt.next();
            RecordField targetField = (RecordField)newIt.next();
            readContext.replaceDatabaseField(sourceField, targetField, true);
            updateLinks(sourceField, targetField, noWhereFormulaUpdate);
        
        }
    }

    /**
     * Structure changes are finished on the main report, even when this instance belongs to a
     * subreport.
     */
    void updateReport() {
        ReportDocument report = this.report.getDocument();
        if(!report.isMainReport()) {
            report = report.getMainReport();
        }
        report.finishStructureChange();
    }

    /**
     * False for an unknown alias. fields may be null only when formulaFieldsToo is false, since
     * hasLinkedFields then returns at the first in-use field without touching the list.
     */
    boolean isTableInUse(String tableAlias, List fields, boolean formulaFieldsToo) throws QueryEngineException {
        QueryTable origTable = findTableByAlias(tableAlias);
        if(origTable == null) {
            return false;
        }
        this.report.getFormatProperties();
        return hasLinkedFields(origTable, formulaFieldsToo, fields);
    }

    /**
     * Adds every source or target field of a link that belongs to table, skipping fields already
     * present by formula name.
     */
    void collectLinkedFields(QueryTable table, List lfields) throws QueryEngineException {
        Iterator lIt = this.links.iterator();
        while(lIt.hasNext()) {
            DataLink link = (DataLink)lIt.next();
            RecordField source = link.getSourceField();
            RecordField target = link.getTargetField();
            if(table.containsField(source)) {
                addFieldIfAbsent(lfields, source);
            }
            if(table.containsField(target)) {
                addFieldIfAbsent(lfields, target);
            
            }
        }
    }

    /**
     * Duplicates are judged by formula name ignoring case, so names that differ only in case count
     * as one field.
     */
    static void addFieldIfAbsent(List fields, RecordField field) {
        Assert.that(fields != null);
        Assert.that(field != null);
        Iterator it = fields.iterator();
        boolean alreadyContains = false;
        while(it.hasNext() && !alreadyContains) {
            RecordField oldField = (RecordField)it.next();
            alreadyContains = oldField.getFormulaName().compareToIgnoreCase(field.getFormulaName()) == 0;
        
        }
        if(!alreadyContains) {
            fields.add(field);
        
        }
    }

    /**
     * Pairs sourceField with the first target field of the same name, ignoring case, whose type
     * passes the loose compatibility check. The pair goes into the two good lists at the same
     * position; with no match the source goes into the bad list.
     */
    static void matchFieldPair(RecordField sourceField, FieldSet targetFields, List sourceBadFields, List sourceGoodFields, List targetGoodFields) {
        Iterator it = targetFields.iterator();
        boolean isAMatch = false;
        while(it.hasNext()) {
            RecordField targetField = (RecordField)it.next();
            if(sourceField.getName().compareToIgnoreCase(targetField.getName()) == 0 && areTypesCompatible(sourceField.getValueType(), targetField.getValueType(), false)) {
                isAMatch = true;
                sourceGoodFields.add(sourceField);
                targetGoodFields.add(targetField);
                break;
            }
        }
        if(!isAMatch) {
            sourceBadFields.add(sourceField);
        }
    }

    /**
     * Loose check, exactMatch false, which every caller in this class uses: STRING and MEMO match
     * either way; a type that is neither STRING nor BLOB never matches STRING or BLOB; BLOB
     * matches only BLOB; anything else matches. Examples: STRING to NUMBER is true, NUMBER to
     * STRING false, DATE to NUMBER true. Strict check: equal types, STRING to MEMO but not the
     * reverse, any two of the integer, NUMBER, CURRENCY and BOOLEAN family, or DATE with
     * DATE_TIME.
     */
    static boolean areTypesCompatible(ValueType type1, ValueType type2, boolean exactMatch) {
        boolean retVal = false;
        if(!(exactMatch)) {
            if(type1 == ValueType.STRING && type2 == ValueType.MEMO || type1 == ValueType.MEMO && type2 == ValueType.STRING) {
                retVal = true;
                return retVal;
            }
            if(type1 != ValueType.STRING && type1 != ValueType.BLOB && (type2 == ValueType.STRING || type2 == ValueType.BLOB)) {
                retVal = false;
                return retVal;
            }
            if(type1 == ValueType.BLOB && type2 != ValueType.BLOB) {
                retVal = false;
                return retVal;
            }
            if(type1 != ValueType.BLOB && type2 == ValueType.BLOB) {
                retVal = false;
                return retVal;
            }
            retVal = true;
            return retVal;
        }
        if(type1 == type2) {
            retVal = true;
            return retVal;
        }
        if(type1 == ValueType.STRING && type2 == ValueType.MEMO) {
            retVal = true;

            return retVal;
        }
        if(type1 == ValueType.INT8S || type1 == ValueType.INT8U || type1 == ValueType.INT16S || type1 == ValueType.INT16U || type1 == ValueType.INT32S || type1 == ValueType.INT32U || type1 == ValueType.NUMBER || type1 == ValueType.CURRENCY || type1 == ValueType.BOOLEAN
                || type1 == ValueType.INT64S || type1 == ValueType.INT64U) {
            if(type2 == ValueType.INT8S || type2 == ValueType.INT8U || type2 == ValueType.INT16S || type2 == ValueType.INT16U || type2 == ValueType.INT32S || type2 == ValueType.INT32U || type2 == ValueType.NUMBER || type2 == ValueType.CURRENCY || type2 == ValueType.BOOLEAN
                || type2 == ValueType.INT64S || type2 == ValueType.INT64U) {
                retVal = true;
                return retVal;
            }
        }
        if(type1 == ValueType.DATE || type1 == ValueType.DATE_TIME) {
            if(type2 == ValueType.DATE || type2 == ValueType.DATE_TIME) {
                retVal = true;
                return retVal;
            }
        }
        retVal = false;
        return retVal;
    }

    /**
     * Link-level equality: the same type when it is BOOLEAN, MEMO, DATE, TIME, DATE_TIME or
     * BITMAP, or any two members of the integer, NUMBER and CURRENCY family. Examples: INT32S with
     * NUMBER is true, DATE with DATE_TIME false, BOOLEAN with INT32S false. Any pair outside these
     * groups is unequal.
     */
    static boolean areTypesEqual(ValueType type1, ValueType type2) {
        boolean retVal = false;
        if(type1 == type2 && (type1 == ValueType.BOOLEAN || type1 == ValueType.MEMO || type1 == ValueType.DATE || type1 == ValueType.TIME
                || type1 == ValueType.DATE_TIME || type1 == ValueType.BITMAP)) {
            retVal = true;
            return retVal;
        }
        if(type1 == ValueType.INT8S || type1 == ValueType.INT8U || type1 == ValueType.INT16S || type1 == ValueType.INT16U || type1 == ValueType.INT32S || type1 == ValueType.INT32U || type1 == ValueType.NUMBER || type1 == ValueType.CURRENCY || type1 == ValueType.INT64S
               || type1 == ValueType.INT64U) {
            if(type2 == ValueType.INT8S || type2 == ValueType.INT8U || type2 == ValueType.INT16S || type2 == ValueType.INT16U || type2 == ValueType.INT32S || type2 == ValueType.INT32U || type2 == ValueType.NUMBER || type2 == ValueType.CURRENCY || type2 == ValueType.INT64S
               || type2 == ValueType.INT64U) {
                retVal = true;
            } else {
                retVal = false;

            }
            return retVal;
        }
        retVal = false;
        return retVal;
    }

    /**
     * For each link whose source or target formula name equals field's, ignoring case, either
     * drops the link (newField null) or repoints that end to newField. With noWhereFormulaUpdate,
     * any link whose end types, read before repointing, fail areTypesEqual is dropped too, whether
     * or not it touched field.
     */
    void updateLinks(RecordField field, RecordField newField, boolean noWhereFormulaUpdate) throws QueryEngineException {
        List linksToRemove = new ArrayList();
        for(Iterator it = this.links.iterator(); it.hasNext(); ) {
            DataLink link = (DataLink)it.next();
            RecordField source = link.getSourceField();
            RecordField target = link.getTargetField();
            String sourceName = source.getFormulaName();
            String targetName = target.getFormulaName();
            String fieldName = field.getFormulaName();
            if(fieldName.compareToIgnoreCase(sourceName) == 0) {
                if(newField == null) {
                    linksToRemove.add(link);
                } else {
                    link.setSourceField(newField);
                }
            }
            if(fieldName.compareToIgnoreCase(targetName) == 0) {
                if(newField == null) {
                    linksToRemove.add(link);
                } else {
                    link.setTargetField(newField);
                }
            }
            if(noWhereFormulaUpdate) {
                if(!areTypesEqual(source.getValueType(), target.getValueType())) {
                    linksToRemove.add(link);
                
                }
            }
        }
        // A link may be listed twice; removing it a second time finds nothing and changes nothing.
        for(Iterator it = linksToRemove.iterator(); it.hasNext(); ) {
            this.links.remove(it.next());
        }
    }

    /**
     * Drops every link whose two ends fail areTypesEqual; runs after a refresh and after a
     * mapping.
     */
    void removeInvalidLinks() throws QueryEngineException {
        List linksToRemove = new ArrayList();
        for(Iterator it = this.links.iterator(); it.hasNext(); ) {
            DataLink link = (DataLink)it.next();
            RecordField source = link.getSourceField();
            RecordField target = link.getTargetField();
            if(!areTypesEqual(source.getValueType(), target.getValueType())) {
                linksToRemove.add(link);
            }
        }
        for(Iterator it = linksToRemove.iterator(); it.hasNext(); ) {
            this.links.remove(it.next());
        }
    }

    /**
     * Drops every link for which usesTable answers true for this table.
     */
    void removeLinksForTable(QueryTable table) throws QueryEngineException {
        List linksToRemove = new ArrayList();
        for(Iterator it = this.links.iterator(); it.hasNext(); ) {
            DataLink link = (DataLink)it.next();
            if(link.usesTable(table)) {
                linksToRemove.add(link);
            }
        }
        for(Iterator it = linksToRemove.iterator(); it.hasNext(); ) {
            this.links.remove(it.next());
        }
    }

    void removeLink(DataLink link) throws QueryEngineException {
        this.links.remove(link);
    }

    /**
     * Finds an existing link with the same source and target formula names, compared
     * case-sensitively and by direction, so A.x to B.y does not match B.y to A.x. A link whose
     * names cannot be read is skipped; null when none matches.
     */
    public DataLink findLink(DataLink candidateLink) {
        for(Iterator it = this.links.iterator(); it.hasNext(); ) {
            DataLink dataLink = (DataLink)it.next();
            try {
                if(dataLink.getSourceField().getFormulaName().equals(candidateLink.getSourceField().getFormulaName()) && dataLink.getTargetField().getFormulaName().equals(candidateLink.getTargetField().getFormulaName())) {
                    return dataLink;
                }
                continue;
            } catch(Exception e) {

            }
        }
        return null;
    }

    /**
     * Looks up the report's field definition for each field of the table by formula name and
     * checks whether the report uses it. Without countFormulaFields it answers true at the first
     * such field. With it, the definitions' query fields are appended to linkedFields, which must
     * not be null, and the answer is whether linkedFields is non-empty, counting entries it held
     * before the call.
     */
    public boolean hasLinkedFields(QueryTable table, boolean countFormulaFields, List linkedFields) throws QueryEngineException {

        ReadContext readContext = this.report.getFormatProperties();
        Assert.that(readContext != null);
        if(countFormulaFields) {
            Assert.that(linkedFields != null);
        }

        FieldSet fieldSet = table.getFields();
        for(int index = 0; index < fieldSet.size(); ++index) {
            RecordField field = (RecordField)fieldSet.get(index);
            DatabaseFieldDefinition fieldDef = readContext.findDatabaseField(field.getFormulaName());
            if(fieldDef != null && this.report.isFieldInUse(fieldDef)) {
                if(!(countFormulaFields)) {
                    return true;
                }
                linkedFields.add(fieldDef.getQueryField());
            }
        }

        return (countFormulaFields ? (linkedFields.size() > 0) : false);
    }

    /**
     * Puts newTable, or a clone of it when noWhereFormulaUpdate is set, in place of originTable
     * under the same alias and list position. If the engine refuses the old alias for the new
     * table, the existing table is renamed to a suggested alias, or to a numbered one if that
     * rename fails, and the new table takes that alias. Report fields and links move through
     * replaceTable, the table under that alias is swapped out, and with addNewRelations the change
     * goes on to subreports.
     */
    void replaceTableLink(QueryTable originTable, QueryTable newTable, boolean addNewRelations, boolean noWhereFormulaUpdate, ParameterList newQueryParams) throws QueryEngineException, DataInterfaceException {
        if(originTable == null || newTable == null) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
        }
        String oldTableAlias = originTable.getAlias();
        originTable.getQualifiedName();
        QueryTable cmdTbl = newTable;
        if(noWhereFormulaUpdate) {
            try {
                cmdTbl = (QueryTable)newTable.clone();
            } catch(CloneNotSupportedException cse) {
                logger.error(cse);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            if(cmdTbl == null) {
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
            }
        }
        // Example: replacing Orders at index 2, setAlias("Orders") succeeds, the table found under
        // "orders" is removed from index 2, and the new table is inserted at index 2.
        try {
            cmdTbl.setAlias(oldTableAlias);
        } catch(QueryEngineException ex) {
            String newAlias = cmdTbl.suggestAlias(oldTableAlias);
            if(newAlias == null || newAlias.length() == 0) {
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
            }
            try {
                renameTable(oldTableAlias, newAlias);
            } catch(QueryEngineException renameError) {
                // uniqueAlias appends _1, _2 and so on until no table has that alias.
                newAlias = uniqueAlias(newAlias);
                if(newAlias == null || newAlias.length() == 0) {
                    throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
                }
                renameTable(oldTableAlias, newAlias);
            }
            cmdTbl.setAlias(newAlias);
            oldTableAlias = newAlias;
        }
        cmdTbl.setParameterValues(newQueryParams);
        // Report fields and links are repointed before the old table leaves the list, since
        // replaceTable reads the original table's fields and links.
        replaceTable(originTable, cmdTbl, false, true);
        int tableIndex = -1;
        QueryTable oldTable = findTableByAlias(oldTableAlias);
        if(oldTable != null) {
            String key = oldTableAlias.toLowerCase().trim();
            tableIndex = this.tables.indexOf(oldTable);
            if(tableIndex >= 0) {
                this.tables.remove(tableIndex);
            }
            this.tablesByAlias.remove(key);
        }
        // copy and renameIfTaken are false here, so the table is neither cloned again nor
        // connected, and its parameter values stay as set above.
        insertTableAt(cmdTbl, false, true, tableIndex, newQueryParams, false);
        if(addNewRelations) {
            propagateTableChange(originTable, cmdTbl, addNewRelations, noWhereFormulaUpdate);
        
        }
    }

    /**
     * Adds to newTable one COMMAND_PARAMETER per spec, named by the spec's source and target,
     * typed by its link type, and carrying its flags and value. A null set does nothing; a null
     * table throws IllegalArgumentException.
     */
    public static void applyLinkSpecs(QueryTable newTable, Set linkSpecs) throws QueryEngineException {
        if(newTable == null) {
            throw new IllegalArgumentException();
        }
        if(linkSpecs == null) {
            return;
        }
        for(Iterator it = linkSpecs.iterator(); it.hasNext(); ) {
            LinkSpec linkSpec = (LinkSpec)it.next();
            String sourceName = linkSpec.getSourceTable();
            String targetName = linkSpec.getTargetTable();
            QueryOptions options = new QueryOptions();
            options.kind = QueryEngine.PARAMETER;
            options.valueType = linkSpec.getLinkType();
            boolean noWhereFormulaUpdate = linkSpec.isNewLink();
            boolean force = linkSpec.isForced();
            boolean swap = linkSpec.isSwapped();
            newTable.addParameter(sourceName, targetName, FieldKind.COMMAND_PARAMETER, options, noWhereFormulaUpdate, force, swap, linkSpec.getValue());
        }
    }

    /**
     * Builds parameter values for newTable's COMMAND_PARAMETER fields. For each such field, the
     * first spec the key set yields whose source name equals the field name, ignoring case,
     * supplies a value list: its first element is used, or the field's default when the list is
     * empty. Fields without a matching spec get no parameter; a null map gives an empty list.
     */
    public static ParameterList buildParameterLinks(QueryTable newTable, Map linkSpecsAndValues) throws QueryEngineException {
        ParameterList params = new ParameterList();
        if(linkSpecsAndValues == null) {
            return params;
        }
        Iterator pit = newTable.getParameterFields().iterator();
        while(pit.hasNext()) {
            TableField field;
            if((field = (TableField)pit.next()).getKind() != FieldKind.COMMAND_PARAMETER) {
                continue;
            }
            Iterator it = linkSpecsAndValues.keySet().iterator();
            List curValues = null;
            while(it.hasNext()) {
                LinkSpec linkSpec = (LinkSpec)it.next();
                if(linkSpec.getSourceTable().equalsIgnoreCase(field.getName())) {
                    curValues = (List)linkSpecsAndValues.get(linkSpec);
                    break;

                }
            }
            if(curValues != null) {
                QueryParameter param = newTable.getConnection().getSession().createParameter();
                param.setField(field);
                if(curValues.size() > 0) {
                    param.setValue((FieldValue)curValues.get(0));
                } else {
                    param.setValue(field.getDefaultValue());
                }
                params.add(param);
            }
        }
        return params;
    }

    /**
     * Points the table with alias origAlias at a table on the helper's connection, which is
     * connected first. With a provider name, a new COMMAND table is created from it and given the
     * link specs as parameters. Otherwise an existing table is searched for; if none is found,
     * what was tried is logged and DatabaseTableDoesNotExist thrown. The old table is then
     * replaced with replaceTableLink, keeping its alias and position.
     */
    public void setTableLocation(String origAlias, String newTableName, Map tableLinkSpecs, String tableProviderName, TableConnectionHelper connHelper) throws QueryEngineException, ConnectionException, DataInterfaceException {
        if(logger.isInfoEnabled()) {
            logger.info("SetTableLocation - from origAlias " + origAlias + "to newTable " + newTableName);
        }
        connHelper.connect(LinkMode.NORMAL, false);
        QueryTable oldTable = findTableByAlias(origAlias);
        QueryTable newTable = null;
        if(tableProviderName != null && tableProviderName.length() > 0) {
            if(logger.isInfoEnabled()) {
                logger.info("SetTableLocation - creating a new command table");
            }
            newTable = connHelper.getConnection().createTable(newTableName, "", newTableName, newTableName, TableType.COMMAND, false);
            newTable.setCommandText(tableProviderName);
            applyLinkSpecs(newTable, tableLinkSpecs.keySet());
        } else {
            if(newTableName != null && newTableName.length() > 0) {
                if(logger.isInfoEnabled()) {
                    logger.info("SetTableLocation - 1> lookupTableByName: supplied newTableName " + newTableName);
                }
                newTable = connHelper.findTable(newTableName);
            } else if(newTable == null) {
                // Without a new name the search falls back to the old table's qualified name, then
                // its plain name, then its alias; the first hit wins.
                newTable = connHelper.findTable(oldTable.getQualifiedName());
                if(logger.isInfoEnabled()) {
                    logger.info("SetTableLocation - 2> lookupTableByName: oldTable's qualifiedName " + oldTable.getQualifiedName());
                }
                if(newTable == null) {
                    newTable = connHelper.findTable(oldTable.getName());
                    if(logger.isInfoEnabled()) {
                        logger.info("SetTableLocation - 3> lookupTableByName: oldTable's Name " + oldTable.getName());
                    }
                    if(newTable == null) {
                        if(logger.isInfoEnabled()) {
                            logger.info("SetTableLocation - 4> lookupTableByName: oldTable's Alias " + oldTable.getAlias());
                        }
                        newTable = connHelper.findTable(oldTable.getAlias());
                    }
                }
            }
            // dispTableName names the table in the error: the requested name if one was given,
            // otherwise the old table's name.
            if(newTable == null) {
                String dispTableName = null;
                if(newTableName != null && newTableName.length() > 0) {
                    dispTableName = newTableName;
                } else if(oldTable != null) {
                    dispTableName = oldTable.getName();
                }
                if(logger.isInfoEnabled()) {
                    if(newTableName != null) {
                        logger.info("Tried to use the new TableName: " + newTableName);
                    } else if(oldTable != null) {
                        logger.info("Tried to use existing qualified Table Name: " + oldTable.getQualifiedName());
                        logger.info("Tried to use existing Table Name: " + oldTable.getName());
                        logger.info("Tried to use existing alias Table Name: " + oldTable.getAlias());
                    }
                    logger.info("Below are the tables from the dbConnection that we are trying to match");
                    DataConnection qeCon = connHelper.getConnection();
                    if(qeCon != null) {
                        TableList tableList = qeCon.getTableList();
                        if(tableList != null) {
                            for(int i = 0; i < tableList.size(); ++i) {
                                QueryTable curTable = (QueryTable)tableList.get(i);
                                if(curTable != null) {
                                    logger.info(curTable.toString());
                                }
                            }
                        }
                    }
                }
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseTableDoesNotExist", dispTableName);
            }
        }
        ParameterList qeParams = buildParameterLinks(newTable, tableLinkSpecs);
        replaceTableLink(oldTable, newTable, false, true, qeParams);
    }

    /**
     * Creates a query parameter for a database parameter field. A table parameter is looked up
     * among the tables' COMMAND_PARAMETER fields, a connection parameter among the connections'
     * parameter fields, and the first hit is used. Its value is initialValue when given, else the
     * field's default. Non-database parameters, other kinds and no hit all throw
     * QEParameterFieldDoesNotExist.
     */
    public QueryParameter createParameter(ParameterFieldDefinition paramField, FieldValue initialValue) throws DataInterfaceException {
        try {
            if(!(paramField.isDatabaseParameter())) {
                Assert.that(false, "Attempting to create QEParameter value for non-database parameters.");
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "QEParameterFieldDoesNotExist");
            }
            List fields = new ArrayList();
            if(paramField.getParameterKind() == RangeKind.TABLE_PARAMETER) {
                collectFieldsFiltered(paramField.getName(), fields, true);
            } else if(paramField.getParameterKind() == RangeKind.CONNECTION_PARAMETER) {
                collectFields(paramField.getName(), fields);
            }
            if(fields.size() == 0) {
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "QEParameterFieldDoesNotExist");
            }
            TableField field = (TableField)fields.get(0);
            QueryParameter param = this.session.createParameter();
            param.setField(field);
            if(initialValue != null) {
                param.setValue(initialValue);
            } else {
                param.setValue(field.getDefaultValue());
            }
            return param;
        } catch(QueryEngineException ex) {
            throw new DataInterfaceException(ex);
        }
    }

    /**
     * Moves the table to another location. An empty databaseDllName reuses the old table's
     * connection; otherwise a new session connection gets databaseDllName as its database name and
     * driverName, or failing that the old connection's library name, as its library.
     * setTableLocation does the move itself.
     */
    void relocateTable(String origAlias, String newTableName, Map tableLinkSpecs, String databaseDllName, String providerName, String driverName) throws QueryEngineException, DataInterfaceException {
        QueryTable oldTable = findTableByAlias(origAlias);
        if(oldTable == null) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
        }
        DataConnection newCon;
        if(databaseDllName.length() == 0) {
            newCon = oldTable.getConnection();
        } else {
            newCon = this.session.createConnection();
            newCon.setDatabaseName(databaseDllName);
            String dllName = null;
            if(driverName != null) {
                dllName = driverName;
            }
            if(dllName == null || dllName.length() == 0) {
                dllName = oldTable.getConnection().getDllName();
            }
            newCon.setDllName(dllName);
        }
        setTableLocation(origAlias, newTableName, tableLinkSpecs, providerName, new TableConnectionHelper(this, newCon));
    }

    /**
     * Renames the table's alias in the object, the alias map and the report's field references.
     * Identical strings do nothing. A case-only change such as Orders to ORDERS keeps the same map
     * key and so skips the clash check; any other new alias already taken throws ProgrammingError.
     */
    void renameTable(String oldTableAlias, String newTableAlias) throws QueryEngineException, DataInterfaceException {
        if(newTableAlias.compareTo(oldTableAlias) == 0) {
            return;
        }
        QueryTable oldTable = findTableByAlias(oldTableAlias);
        if(oldTable == null) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
        }
        String origAlias = oldTableAlias.toLowerCase().trim();
        String newAlias = newTableAlias.toLowerCase().trim();
        if(newAlias.compareTo(origAlias) != 0) {
            if(findTableByAlias(newTableAlias) != null) {
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
            }
        }
        oldTable.setAlias(newTableAlias);
        this.tablesByAlias.remove(origAlias);
        this.tablesByAlias.put(newAlias, oldTable);
        this.report.getFormatProperties().renameField(oldTableAlias, newTableAlias, ObjectKind.TABLE);
    }

    /**
     * Example: with Orders and Orders_1 present, Orders gives Orders_2. The lookup ignores case,
     * so orders_1 also counts as taken.
     */
    String uniqueAlias(String oldAlias) {
        int numSuffix = 1;
        String newAlias;
        do {
            String suffix = Integer.toString(numSuffix++);
            newAlias = oldAlias + "_" + suffix;
        } while(findTableByAlias(newAlias) != null);
        return newAlias;
    }

    /**
     * Adds newTable at indexToInsertAt, or at the end when negative: cloned first when copy is
     * set, and given a numbered alias when its alias is taken. renameIfTaken controls two other
     * steps, connecting the table beforehand without creating a new connection and setting
     * qeParams on it afterwards. The report's field definitions are resynced after insertion.
     */
    void insertTableAt(QueryTable newTable, boolean copy, boolean overwriteWarn, int indexToInsertAt, ParameterList qeParams, boolean renameIfTaken) throws QueryEngineException, ConnectionException, DataInterfaceException {
        if(newTable == null) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
        }
        boolean topDoc = false;
        if(renameIfTaken) {
            connectTable(newTable, topDoc);
        }
        QueryTable cmdTbl = newTable;
        if(copy) {
            try {
                cmdTbl = (QueryTable)newTable.clone();
            } catch(CloneNotSupportedException cse) {
                logger.error(cse);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            if(cmdTbl == null) {
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
            }
        }
        Assert.that(cmdTbl != null);
        String newAlias = cmdTbl.getAlias();
        QueryTable oldTable = findTableByAlias(newAlias);
        if(oldTable != null) {
            cmdTbl.setAlias(uniqueAlias(newAlias));
        }
        insertTable(cmdTbl, indexToInsertAt);

        updateFields();

        if(renameIfTaken) {

            cmdTbl.setParameterValues(qeParams);
        }
    }

    /**
     * Appends a connected clone whose alias is made unique.
     */
    void addTableAtEnd(QueryTable qeTable) throws QueryEngineException, ConnectionException, DataInterfaceException {
        insertTableAt(qeTable, true, true, -1, null, true);
    }

    /**
     * Asks each subreport's instance to replace, with newTable, its table that matches
     * originTable's connection, qualified name and alias.
     */
    void propagateTableChange(QueryTable originTable, QueryTable newTable, boolean addNewRelations, boolean noWhereFormulaUpdate) throws QueryEngineException, DataInterfaceException {
        if(originTable == null || newTable == null) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
        }
        String oldTableAlias = originTable.getAlias();
        String oldtableName = originTable.getQualifiedName();
        DataConnection qeCon = originTable.getConnection();
        int readerCount = this.report.getSubreportCount();
        for(int index = 0; index < readerCount; ++index) {
            ReportDefinitionView dataMgr = this.report.getSubreport(index).getDefinition();
            DataInterface di = dataMgr.getDataInterface();
            di.propagateLinks(qeCon, oldtableName, oldTableAlias, newTable, addNewRelations, noWhereFormulaUpdate);
        }
    }

    /**
     * Resyncs the report's field definitions with the database tables; without a ReadContext it
     * asserts and does nothing.
     */
    void updateFields() {
        ReadContext readContext = this.report.getFormatProperties();
        if(readContext == null) {
            Assert.that(false, "fieldMgr == null");
            return;
        }
        readContext.syncFieldsWithDatabase(false);
    }

    /**
     * Replaces the first table on the same connection, by isSameConnection, whose qualified name
     * and alias both equal the given ones, ignoring case. The loop stops right after, because
     * replaceTableLink changes the table list this iterator walks. addNewRelations is passed on,
     * so the change can continue down to nested subreports.
     */
    void propagateLinks(DataConnection qeCon, String oldtableName, String tableAlias, QueryTable newTable, boolean addNewRelations, boolean noWhereFormulaUpdate) throws QueryEngineException, DataInterfaceException {
        if(qeCon == null || oldtableName.length() == 0) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
        }
        List list = getTables(false);
        Iterator it = list.iterator();
        while(it.hasNext()) {
            QueryTable currentTable = (QueryTable)it.next();
            DataConnection currentConn = currentTable.getConnection();
            // Each table's connection must be a LogonConnection for this cast.
            if(!(((LogonConnection)currentConn).isSameConnection(qeCon, false))) {
                continue;
            }
            String currentTableName = currentTable.getQualifiedName();
            Assert.that(currentTableName.length() > 0, "Failed Assert: currentTableName.length() > 0");
            String currentAliasName = currentTable.getAlias();
            Assert.that(currentAliasName.length() > 0, "Failed Assert: currentAliasName.length() > 0");
            if(currentTableName.compareToIgnoreCase(oldtableName) != 0 || currentAliasName.compareToIgnoreCase(tableAlias) != 0) {
                continue;
            }
            replaceTableLink(currentTable, newTable, addNewRelations, noWhereFormulaUpdate, null);
            break;
        }
    }


    /**
     * For each connection that has parameter fields, sets as its parameters the entries of
     * paramFields whose names match those fields; connections without parameter fields are left
     * untouched. The list is cleared at the start of each connection so values do not carry over.
     */
    public void updateConnectionParams(FieldSet paramFields) throws DataInterfaceException {
        try {
            ParameterList qeParams = new ParameterList();
            for(Iterator it = getConnections().iterator(); it.hasNext(); ) {
                qeParams.clear();
                DataConnection dbCon = (DataConnection)it.next();
                FieldCollection conFields = dbCon.getParameterFields();
                if(conFields.size() == 0) {
                    continue;
                }
                for(Iterator fit = conFields.iterator(); fit.hasNext(); ) {
                    TableField conField = (TableField)fit.next();
                    QueryParameter param = (QueryParameter)paramFields.findByName(conField.getName());
                    if(param != null) {
                        qeParams.add(param);
                    
                    }
                }
                dbCon.setParameters(qeParams);
            }
        } catch(QueryEngineException ex) {
            throw new DataInterfaceException(ex);
        }
    }

    /**
     * Unlike findFieldByTable, a missing table is reported as DatabaseTableDoesNotExist naming the
     * alias, and the field is searched with the table's findField rather than its field
     * collection.
     */
    public RecordField findField(String tableAlias, String fieldName) throws CrystalException {
        QueryTable table = findTableByAlias(tableAlias);
        if(table == null) {
            String[] parms = { tableAlias };
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseTableDoesNotExist", parms);
        }
        RecordField field = table.findField(fieldName);
        if(field == null) {
            String[] parms = { fieldName };
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", parms);
        }
        return field;
    }

    /**
     * Links from a field of table leftAlias to a field of table rightAlias, aliases compared
     * ignoring case. Direction matters, so swapping the aliases finds the reverse links. Each link
     * must be a ModifiableDataLink for the cast.
     */
    public List findLinksByName(String leftAlias, String rightAlias) throws QueryEngineException {
        List entries = new ArrayList();
        Iterator i = this.links.iterator();
        while(i.hasNext()) {
            DataLink linkObj = (ModifiableDataLink)i.next();
            RecordField left = linkObj.getSourceField();
            RecordField right = linkObj.getTargetField();
            if(left.getTable().getAlias().equalsIgnoreCase(leftAlias)) {
                if(right.getTable().getAlias().equalsIgnoreCase(rightAlias)) {
                    entries.add(linkObj);
                }
            }
        }
        return entries;
    }

    /**
     * Links that use the table, in list order; empty for null.
     */
    List getLinksForTable(QueryTable qeTable) throws QueryEngineException {
        List entries = new ArrayList();
        if(qeTable == null) {
            return entries;
        }
        for(Iterator iterator = this.links.iterator(); iterator.hasNext(); ) {
            DataLink linkObj = (DataLink)iterator.next();
            if(linkObj.usesTable(qeTable)) {
                entries.add(linkObj);
            }
        }
        return entries;
    }
    

    /** The result type and size of an SQL expression over the given fields (getSqlQuery; engine failures as DataInterfaceException). */
    public ExpressionInfo describeSqlExpression(String sql, Set fields) throws DataInterfaceException {
        QueryOptions options;
        try {
            options = getSqlQuery(sql, fields);
        } catch(DataInterfaceException ex) {
            throw ex;
        } catch(QueryEngineException ex) {
            throw new DataInterfaceException(ex);
        }
        ExpressionInfo info = new ExpressionInfo();
        info.valueType = options.valueType;
        info.size = options.length;
        return info;
    }

    /** The fields of the table the report uses (what keeps the table from being deleted). */
    public List getTableDependencies(QueryTable table) throws QueryEngineException {
        List fields = new ArrayList();
        hasLinkedFields(table, true, fields);
        return fields;
    }

    /** Throws when no table of the report has the field "alias.field". */
    public void checkFieldName(String fieldName) throws DataInterfaceException {
        findField(fieldName);
    }

    /** Throws when none of the report's connections has that name. */
    public void verifyConnection(String connectionName) throws DataInterfaceException {
        if(findConnection(connectionName) == null) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseConnectionDoesNotExist", connectionName);
        }
    }

    private DataConnection findConnection(String connectionName) throws DataInterfaceException {
        try {
            for(Iterator it = getConnections().iterator(); it.hasNext(); ) {
                DataConnection con = (DataConnection)it.next();
                if(con.getName().equalsIgnoreCase(connectionName)) {
                    return con;
                }
            }
        } catch(QueryEngineException ex) {
            throw new DataInterfaceException(ex);
        }
        return null;
    }

    /**
     * Moves the tables of the connection named connectionName onto the helper's connection, which is
     * named newConnectionName and takes the given properties (newServerName, when given, as its
     * connection URL). Tables the new connection lacks are made on it under their old names, with the
     * columns its database gives.
     */
    public void replaceConnection(String connectionName, String newConnectionName, Map properties, String newServerName, TableConnectionHelper connHelper) throws QueryEngineException, DataInterfaceException {
        // The helper's connection takes the new name, the copied properties and, if given, the
        // connection URL before any table moves.
        DataConnection newCon = connHelper.getConnection();
        newCon.setName(newConnectionName);
        if(properties != null) {
            newCon.getProperties().putAll(properties);
        }
        if(newServerName != null && newServerName.length() > 0) {
            newCon.getProperties().setProperty("Connection URL", newServerName);
        }
        List moved = new ArrayList();
        // Tables are gathered first because setTableLocation below replaces entries in
        // this.tables.
        for(Iterator it = this.tables.iterator(); it.hasNext(); ) {
            QueryTable table = (QueryTable)it.next();
            if(table.getConnection().getName().equalsIgnoreCase(connectionName)) {
                moved.add(table);
            }
        }
        if(moved.isEmpty()) {
            return;
        }
        for(Iterator it = moved.iterator(); it.hasNext(); ) {
            QueryTable table = (QueryTable)it.next();
            // Tables the new connection lacks are created there under their qualified name and
            // alias, so setTableLocation's search by qualified name can find them.
            if(connHelper.findTable(table.getQualifiedName()) == null) {
                newCon.createTable(table.getName(), "", table.getQualifiedName(), table.getAlias(), table.getTableType(), false);
            }
        }
        // Refreshing fields with appending on gives the created tables their columns from the new
        // database.
        connHelper.refreshFields(true);
        for(Iterator it = moved.iterator(); it.hasNext(); ) {
            // With no new name, no provider and an empty spec map, each table is found on the new
            // connection by its old names and replaced with no parameter values.
            setTableLocation(((QueryTable)it.next()).getAlias(), null, new HashMap(), null, connHelper);
        }
    }

    public String getNote() {
        return this.note;
    }

    void setNote(String note) {
        this.note = note;
    }

    /**
     * Describes one parameter link for a command table: source and target names, link value type,
     * three flags and a value. applyLinkSpecs turns it into a table parameter, and
     * buildParameterLinks matches it to parameter fields by source name. equals is not overridden,
     * so a map keyed by LinkSpec finds values only through the same instance.
     */
    public static class LinkSpec {
        private String sourceTable = null;
        private String targetTable = null;
        private ValueType linkType = null;
        boolean isNewLink = false;
        boolean isForced = false;
        boolean isSwapped = false;
        FieldValue linkValue = null;

        /**
         * noWhereFormulaUpdate is stored as isNewLink, which applyLinkSpecs passes back to
         * addParameter in that same position.
         */
        public LinkSpec(String sourceTable, String targetTable, ValueType linkType, boolean noWhereFormulaUpdate, boolean force, boolean swap, FieldValue linkValue) {
            this.sourceTable = sourceTable;
            this.targetTable = targetTable;
            this.linkType = linkType;
            this.isNewLink = noWhereFormulaUpdate;
            this.isForced = force;
            this.isSwapped = swap;
            this.linkValue = linkValue;
        }

        public FieldValue getValue() {
            return this.linkValue;
        }

        public String getTargetTable() {
            return this.targetTable;
        }

        public String getSourceTable() {
            return this.sourceTable;
        }

        public boolean isForced() {
            return this.isForced;
        }

        public boolean isNewLink() {
            return this.isNewLink;
        }

        public boolean isSwapped() {
            return this.isSwapped;
        }

        public ValueType getLinkType() {
            return this.linkType;
        }
    }

}
