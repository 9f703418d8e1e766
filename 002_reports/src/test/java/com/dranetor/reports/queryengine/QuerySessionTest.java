/*
 * Exercises the query engine through a TableConnection session. Connections create aliased tables,
 * RecordFields belong to a table, and a QueryBuilder turns its fields, links, sort fields and
 * selections into one SQL statement. Other tests write a table and a link with a SessionSaver and
 * read them back with a SessionLoader, and copy logon properties between connections. Each test
 * builds its own session, so aliases and object ids start fresh.
 */
package com.dranetor.reports.queryengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.value.ValueType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class QuerySessionTest {
    @Test
    public void queryJoinsTheTablesAlongTheirLinks() throws QueryEngineException {
        TableConnection session = new TableConnection();
        DataConnection db = session.createConnection();
        // The third argument is the name written into FROM, and the fourth is the alias that is
        // quoted before every column of the table.
        DatabaseTable orders = db.createTable("Orders", "", "dbo.Orders", "O", TableMode.DIRECT, true);
        DatabaseTable customers = db.createTable("Customers", "", "dbo.Customers", "C", TableMode.DIRECT, true);
        RecordField amount = new RecordField(orders, "Amount", FieldKind.COLUMN, ValueType.CURRENCY, 8, true, false);
        RecordField customerId = new RecordField(orders, "CustomerId", FieldKind.COLUMN, ValueType.INT32S, 4, false, false);
        RecordField id = new RecordField(customers, "Id", FieldKind.COLUMN, ValueType.INT32S, 4, false, false);
        QueryBuilder query = session.createQueryBuilder();
        query.getFields().add(amount);
        // The link becomes the INNER JOIN and its ON condition, so Customers appears in FROM
        // though none of its columns is selected.
        query.getLinks().add(new DataLink(customerId, id));
        query.getSortFields().add(amount);
        // The selection text is placed in WHERE exactly as given, inside parentheses.
        query.addSelection(new RecordSelection("\"O\".\"Amount\" > 10"));
        assertEquals("SELECT \"O\".\"Amount\" AS \"Amount\" FROM dbo.Orders \"O\" INNER JOIN dbo.Customers \"C\""
            + " ON \"O\".\"CustomerId\" = \"C\".\"Id\" WHERE (\"O\".\"Amount\" > 10) ORDER BY \"O\".\"Amount\"", query.toSql());
        // With true, a column name is the bare alias and column joined by a dot, without quotes.
        assertEquals("O.Amount", query.getColumnNames(true)[0]);
        // an alias in use is refused, and a free one is suggested
        try {
            db.createTable("Orders", "", "dbo.Orders", "O", TableMode.DIRECT, true);
            // Reached only if the duplicate alias were accepted.
            assertTrue(false);
        } catch (QueryEngineException expected) {
            assertEquals("O_1", orders.suggestAlias("O"));
        }
    }

    @Test
    public void outerLinkFromTheAddedTableKeepsItsRowsAndEveryLinkJoins() throws QueryEngineException {
        TableConnection session = new TableConnection();
        DataConnection db = session.createConnection();
        DatabaseTable orders = db.createTable("Orders", "", "dbo.Orders", "O", TableMode.DIRECT, true);
        DatabaseTable customers = db.createTable("Customers", "", "dbo.Customers", "C", TableMode.DIRECT, true);
        RecordField name = new RecordField(customers, "Name", FieldKind.COLUMN, ValueType.STRING, 20, true, false);
        RecordField amount = new RecordField(orders, "Amount", FieldKind.COLUMN, ValueType.CURRENCY, 8, true, false);
        RecordField customerId = new RecordField(orders, "CustomerId", FieldKind.COLUMN, ValueType.INT32S, 4, false, false);
        RecordField orderRegion = new RecordField(orders, "Region", FieldKind.COLUMN, ValueType.INT32S, 4, false, false);
        RecordField id = new RecordField(customers, "Id", FieldKind.COLUMN, ValueType.INT32S, 4, false, false);
        RecordField region = new RecordField(customers, "Region", FieldKind.COLUMN, ValueType.INT32S, 4, false, false);
        QueryBuilder query = session.createQueryBuilder();
        query.getFields().add(name);
        query.getFields().add(amount);
        // every order, with its customer when there is one; the customer key has two columns
        DataLink byId = new DataLink(customerId, id);
        // The outer link keeps every order; because the expected SQL lists Customers first, the
        // same join is written as a RIGHT OUTER JOIN.
        byId.setJoinType(JoinType.LEFT_OUTER);
        query.getLinks().add(byId);
        // A second link between the same two tables adds no second join; its condition is added to
        // the first with AND.
        query.getLinks().add(new DataLink(orderRegion, region));
        assertEquals("SELECT \"C\".\"Name\" AS \"Name\", \"O\".\"Amount\" AS \"Amount\" FROM dbo.Customers \"C\""
            + " RIGHT OUTER JOIN dbo.Orders \"O\" ON \"O\".\"CustomerId\" = \"C\".\"Id\" AND \"O\".\"Region\" = \"C\".\"Region\"",
            query.toSql());
    }

    @Test
    public void savedSessionObjectsLoadWithTheirLinksAndConstants() throws QueryEngineException {
        TableConnection session = new TableConnection();
        DataConnection db = session.createConnection();
        // A table in COMMAND mode is read back with table type COMMAND.
        DatabaseTable orders = db.createTable("Orders", "", "dbo.Orders", "O", TableMode.COMMAND, true);
        RecordField a = new RecordField(orders, "A", FieldKind.COLUMN, ValueType.NUMBER, 8, true, false);
        // Linking a field to itself is enough to check that a loaded link points at the loaded
        // table.
        DataLink link = new DataLink(a, a);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SessionSaver saver = session.createSaver();
        saver.setOutput(bytes);
        // The table and the link are saved with ids from 1 onward, and the link gets id 2, the id
        // the loader asks for later.
        saver.save(new Object[] { orders, link }, 1, 2);
        saver.close();
        assertEquals(2, saver.getObjectId(link));
        SessionLoader loader = session.createLoader();
        loader.setInput(new ByteArrayInputStream(bytes.toByteArray()));
        loader.load(1);
        QueryTable table = (QueryTable) loader.getObject(1);
        DataLink loaded = (DataLink) loader.getObject(2);
        // Loading builds new objects instead of handing back the originals, and a link whose join
        // type was never set reads back as INNER.
        assertNotSame(orders, table);
        assertTrue(loaded.usesTable(table));
        assertSame(TableType.COMMAND, table.getTableType());
        assertSame(JoinType.INNER, loaded.getJoinType());
    }

    @Test
    public void matchingALogonTakesItFromAConnectionToTheSameServerOnly() throws QueryEngineException {
        TableConnection session = new TableConnection();
        DataConnection first = session.createConnection();
        DataConnection other = session.createConnection();
        DataConnection second = session.createConnection();
        for (DataConnection c : new DataConnection[] { first, other, second }) {
            // first and second share the URL jdbc:a and other has jdbc:b; second's user differs
            // from the user of the other two.
            c.getProperties().put("Connection URL", c == other ? "jdbc:b" : "jdbc:a");
            c.getProperties().put("User ID", c == second ? "bob" : "ann");
        }
        // Only first and other hold a password, so second can get one only by matching another
        // connection.
        first.getProperties().put("Password", "secret");
        other.getProperties().put("Password", "other");
        // with full logon matching the user differs: nothing is taken
        session.matchLogon(second, LogonConnection.MATCH_LOGON_INFO, true);
        assertEquals(null, second.getProperties().get("Password"));
        // With NO_LOGON_MATCH only the server is compared, so second takes first's password and
        // not the one held by other, whose URL differs.
        session.matchLogon(second, LogonConnection.NO_LOGON_MATCH, true);
        assertEquals("secret", second.getProperties().get("Password"));
    }
}
