/* Stand-in for the DCOM server of the GenesisWorld CRM (a Windows program that cannot run here): written from its caller GenesisWorldCrawler in 002_backend. A plain stand-in answering from the files of a data folder. */
package org.jinterop.dcom.core;

import static java.util.regex.Pattern.CASE_INSENSITIVE;
import static java.util.regex.Pattern.DOTALL;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jinterop.dcom.win32.IJIDispatch;

/**
 * The COM classes of the CRM's server: the user service, whose LoginUser(user, password, domain)
 * checks the user and password against the table User (fields Login, Password) and gives a session
 * ticket; the data service, which with such a ticket (SessionTicket) opens a query (Open), tells its
 * RecordCount, moves to a record (AbsolutePosition, from 1) and gives its FieldValue(name); and the
 * SDK helper, whose BinaryToGUIDStr writes a binary GGUID as 0x and 32 hex digits, the form in which
 * the queries compare GGUIDs.
 * <p>
 * The data folder is named by the system property genesisworld.data, else by the environment
 * variable GENESISWORLD_DATA. It holds one tab-separated UTF-8 file per table, {@code <table>.tsv}:
 * the first line names the fields, each further line is a record. An empty value is NULL, fields
 * named ...Timestamp are dates (yyyy-MM-dd HH:mm:ss), GGUID and ...GGUID fields are binaries written
 * as 0x and 32 hex digits. A query is SELECT fields FROM table [WHERE condition AND ...], each
 * condition field = 'text', field LIKE 'pattern' (% and _) or field = value; comparisons ignore case.
 */
abstract class GenesisWorldServer implements IJIDispatch {

	private static final String USER_SERVICE = "0F24863E-27D8-41C5-AF52-4D5A44B33C99",
			DATA_SERVICE = "5E74F105-F6C3-40F6-AAF4-874B5BD8309F", SDK_HELPER = "F9AE37D5-85EE-11D3-8CD7-0050043E70AA";

	/** The tickets of the users logged in. */
	private static final Set<String> TICKETS = Collections.synchronizedSet(new HashSet<String>());

	private static final Pattern QUERY = Pattern.compile("SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+))?",
			CASE_INSENSITIVE | DOTALL);
	private static final Pattern CONDITION = Pattern.compile("([\\w.]+)\\s*(=|LIKE)\\s*(.+)", CASE_INSENSITIVE | DOTALL);

	private JISession session;

	/** A new object of the class; fails for a class the server does not have. */
	static IJIComObject create(String clsid, JISession session) {
		GenesisWorldServer object;
		if (USER_SERVICE.equalsIgnoreCase(clsid)) {
			object = new UserService();
		} else if (DATA_SERVICE.equalsIgnoreCase(clsid)) {
			object = new DataService();
		} else if (SDK_HELPER.equalsIgnoreCase(clsid)) {
			object = new Helper();
		} else {
			throw new IllegalArgumentException("Class not registered: " + clsid);
		}
		object.session = session;
		return object;
	}

	public JISession getAssociatedSession() {
		return session;
	}

	public JIVariant get(String name) {
		throw unknown(name);
	}

	public JIVariant[] get(String name, Object[] args) {
		throw unknown(name);
	}

	public void put(String name, JIVariant value) {
		throw unknown(name);
	}

	public JIVariant[] callMethodA(String name, Object[] args) {
		throw unknown(name);
	}

	private static IllegalArgumentException unknown(String name) {
		return new IllegalArgumentException("Unknown name: " + name);
	}

	private static String text(Object arg) {
		return ((JIVariant) arg).getObjectAsString().getString();
	}

	/** The records of the table's file, each a map from field name to value. */
	private static List<Map<String, String>> records(String table) {
		String folder = System.getProperty("genesisworld.data", System.getenv("GENESISWORLD_DATA"));
		if (folder == null) {
			throw new IllegalStateException("No data folder: set genesisworld.data or GENESISWORLD_DATA");
		}
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(folder, table + ".tsv"), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the table " + table, e);
		}
		String[] names = lines.get(0).split("\t");
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty()) {
				continue;
			}
			String[] values = line.split("\t", -1);
			Map<String, String> record = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 0; i < names.length; i++) {
				record.put(names[i], i < values.length ? values[i] : "");
			}
			records.add(record);
		}
		return records;
	}

	private static String value(Map<String, String> record, String field) {
		String value = record.get(field);
		if (value == null) {
			throw new IllegalArgumentException("Invalid field: " + field);
		}
		return value;
	}

	static class UserService extends GenesisWorldServer {

		@Override
		public JIVariant[] callMethodA(String name, Object[] args) {
			if (!name.equals("LoginUser")) {
				return super.callMethodA(name, args);
			}
			for (Map<String, String> user : records("User")) {
				if (value(user, "Login").equalsIgnoreCase(text(args[0])) && value(user, "Password").equals(text(args[1]))) {
					String ticket = UUID.randomUUID().toString();
					TICKETS.add(ticket);
					return new JIVariant[] { new JIVariant(ticket) };
				}
			}
			throw new IllegalStateException("LoginUser: unknown user or wrong password");
		}
	}

	static class DataService extends GenesisWorldServer {

		private String ticket;
		private Set<String> fields;
		private List<Map<String, String>> rows;
		private Map<String, String> row;

		@Override
		public void put(String name, JIVariant value) {
			if (name.equals("SessionTicket")) {
				ticket = value.getObjectAsString().getString();
			} else if (name.equals("AbsolutePosition")) {
				row = rows.get(value.getObjectAsInt() - 1);
			} else {
				super.put(name, value);
			}
		}

		@Override
		public JIVariant[] callMethodA(String name, Object[] args) {
			if (!name.equals("Open")) {
				return super.callMethodA(name, args);
			}
			if (ticket == null || !TICKETS.contains(ticket)) {
				throw new IllegalStateException("Open: no valid SessionTicket");
			}
			String sql = text(args[0]);
			Matcher query = QUERY.matcher(sql.replaceAll("(?s)/\\*.*?\\*/", "").trim());
			if (!query.matches()) {
				throw new IllegalArgumentException("Unsupported query: " + sql);
			}
			fields = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			for (String field : query.group(1).split(",")) {
				fields.add(field.trim());
			}
			rows = new ArrayList<Map<String, String>>();
			row = null;
			for (Map<String, String> record : records(query.group(2))) {
				if (query.group(3) == null || matches(record, query.group(3))) {
					rows.add(record);
				}
			}
			return new JIVariant[0];
		}

		private static boolean matches(Map<String, String> record, String where) {
			for (String condition : where.split("(?i)\\s+AND\\s+")) {
				Matcher c = CONDITION.matcher(condition.trim());
				if (!c.matches()) {
					throw new IllegalArgumentException("Unsupported condition: " + condition);
				}
				String actual = value(record, c.group(1));
				String wanted = c.group(3).trim();
				if (wanted.length() > 1 && wanted.startsWith("'") && wanted.endsWith("'")) {
					wanted = wanted.substring(1, wanted.length() - 1).replace("''", "'");
				}
				if (c.group(2).equalsIgnoreCase("LIKE") ? !actual.matches(likeRegex(wanted)) : !actual.equalsIgnoreCase(wanted)) {
					return false;
				}
			}
			return true;
		}

		private static String likeRegex(String pattern) {
			StringBuilder regex = new StringBuilder("(?is)");
			for (char ch : pattern.toCharArray()) {
				regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
			}
			return regex.toString();
		}

		@Override
		public JIVariant get(String name) {
			return name.equals("RecordCount") ? new JIVariant(rows.size()) : super.get(name);
		}

		@Override
		public JIVariant[] get(String name, Object[] args) {
			if (!name.equals("FieldValue")) {
				return super.get(name, args);
			}
			String field = text(args[0]);
			if (row == null || !fields.contains(field)) {
				throw new IllegalArgumentException("FieldValue: no field " + field + " in the current record");
			}
			String value = value(row, field);
			JIVariant variant;
			if (value.isEmpty()) {
				variant = new JIVariant(null, JIVariant.VT_NULL);
			} else if (field.equalsIgnoreCase("GGUID") || field.toUpperCase().endsWith(".GGUID")) {
				if (!value.matches("0[xX]\\p{XDigit}{32}")) {
					throw new IllegalArgumentException("Invalid GGUID: " + value);
				}
				byte[] binary = new byte[16];
				for (int i = 0; i < 16; i++) {
					binary[i] = (byte) Integer.parseInt(value.substring(2 + 2 * i, 4 + 2 * i), 16);
				}
				variant = new JIVariant(binary, JIVariant.VT_ARRAY_UI1);
			} else if (field.toLowerCase().endsWith("timestamp")) {
				try {
					variant = new JIVariant(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value), JIVariant.VT_DATE);
				} catch (ParseException e) {
					throw new IllegalArgumentException("Invalid date in " + field + ": " + value, e);
				}
			} else {
				variant = new JIVariant(value);
			}
			return new JIVariant[] { variant };
		}
	}

	static class Helper extends GenesisWorldServer {

		@Override
		public JIVariant[] callMethodA(String name, Object[] args) {
			if (!name.equals("BinaryToGUIDStr")) {
				return super.callMethodA(name, args);
			}
			StringBuilder guid = new StringBuilder("0x");
			for (byte b : (byte[]) ((JIVariant) args[0]).value) {
				guid.append(String.format("%02X", b));
			}
			return new JIVariant[] { new JIVariant(guid.toString()) };
		}
	}
}
