package flyp.android.storage;

/** Empties the app's database between tests (the open database outlives a test's application). */
public final class Tables {
    private Tables() {}

    public static void clear() {
        ClientDAO dao = new ClientDAO();
        dao.db.delete("sqlite_sequence", null, null);
        for (String table : new String[]{DAO.TABLE_PERSONA, DAO.TABLE_GREETING, DAO.TABLE_CONTACT,
                DAO.TABLE_CLIENT, DAO.TABLE_COMM_GLOBAL, DAO.TABLE_COMM_CONTACT, DAO.TABLE_MMS_CACHE,
                DAO.TABLE_PLAN}) {
            dao.db.delete(table, null, null);
        }
    }
}
