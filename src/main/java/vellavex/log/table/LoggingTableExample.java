/*
 * Builds a sample logging table with client and server column groups, fills it with random timings
 * and renders it to a string in one of three ways: full table, header only, or a single row. Each
 * public method creates a fresh table through createTable and writes into its own StringBuilder.
 * Column keys given to createColumn must match the keys that createRow uses in addContent.
 */
package vellavex.log.table;

import vellavex.log.table.LoggingTable.TableContent;
import vellavex.log.table.LoggingTable.TableRow;
import vellavex.log.table.LoggingTable.Type;

public class LoggingTableExample {

	private static final String CLIENT = "Client";
	private static final String SERVER = "Server";
	private static final String UPDATE = "update";
	private static final String MODEL_VERSION = "modelVersion";
	private static final String MERGE = "merge";
	private static final String DB = "db";
	private static final String FACADE = "facade";

	public static String logFullTable() {
		LoggingTable table = createTable(true, false);
		TableContent tableContent = createTableContent();
		StringBuilder b = new StringBuilder();
		table.renderFullTable(b, tableContent);
		return b.toString();
	}

	public static String logTableHeader() {
		LoggingTable table = createTable(true, true);
		StringBuilder b = new StringBuilder();
		table.renderColumnHeader(b);
		return b.toString();
	}

	public static String logRandomRow() {
		LoggingTable table = createTable(false, true);
		StringBuilder b = new StringBuilder();
		// The model version falls in 15000..44999, because randomInt adds at most pRange-1 to
		// pMin.
		TableRow row = createRow(randomInt(15000, 30000));
		table.renderRow(b, row);
		return b.toString();
	}

	private static TableContent createTableContent() {
		TableContent tableContent = new TableContent();
		// Produces eleven consecutive versions, 132421 through 132431 inclusive.
		for (int i = 132421; i <= 132431; i++) {
			tableContent.addRow(createRow(i));
		}
		return tableContent;
	}

	private static TableRow createRow(int pModelVersion) {
		TableRow row = new TableRow();
		row.addContent(MODEL_VERSION, String.valueOf(pModelVersion));
		row.addContent(UPDATE, randomIntAsString(500, 8000));
		row.addContent(MERGE, randomIntAsString(1000, 3000));
		// Db values reach nine digits, from 10000000 to 209999999.
		row.addContent(DB, randomIntAsString(10000000, 200000000));
		row.addContent(FACADE, randomIntAsString(100, 4000));
		return row;
	}

	/**
	 * logTableHeader and logRandomRow both pass true, so their db column gets width 30;
	 * logFullTable passes false and uses createColumn's default width.
	 */
	private static LoggingTable createTable(boolean pWithSeparator, boolean pFixedDbWidth) {
		LoggingTable table = new LoggingTable(true, pWithSeparator, "|");
		Type clientType = table.createType(CLIENT, CLIENT);
		clientType.createColumn(MODEL_VERSION, "Model Version");
		clientType.createColumn(UPDATE, "Update [ms]");
		clientType.createColumn(MERGE, "Merge [ms]");
		Type serverType = table.createType(SERVER, SERVER);
		if (pFixedDbWidth) {
			serverType.createColumn(DB, "Db [ms]", 30);
		} else {
			serverType.createColumn(DB, "Db [ms]");
		}
		serverType.createColumn(FACADE, "Facade Time [ms]");
		return table;
	}

	private static String randomIntAsString(int pMin, int pRange) {
		return String.valueOf(randomInt(pMin, pRange));
	}

	// returns a value between pMin and pMin + pRange
	private static int randomInt(int pMin, int pRange) {
		// Math.random() is in [0,1), so the cast truncates to 0..pRange-1; for example,
		// randomInt(500, 8000) yields 500..8499 and never 8500.
		return pMin + (int) (java.lang.Math.random() * pRange);
	}
}
