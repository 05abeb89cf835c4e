/*
 * Stand-in for Facebook's Android SDK and server. Sign-in is immediate, as the user whose uid the
 * system property facebook.user names (default 1). FQL queries run on an in-memory SQLite graph
 * filled from the SQL script that the system property facebook.graph names (default
 * stubs/graph.sql).
 */
package com.facebook.android;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	private String uid;
	private SQLiteDatabase graph;

	public Facebook(String appId) {
	}

	public String getAccessToken() {
		return uid == null ? null : "token-" + uid;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// Signs in at once with no dialog, ignoring activity and permissions, where the SDK shows
		// Facebook's login.
		uid = System.getProperty("facebook.user", "1");
		listener.onComplete(new Bundle());
	}

	/** Answers an FQL query as FQL does: a JSON array of one object per row. */
	synchronized String request(Bundle params) {
		try {
			if (graph == null) {
				SQLiteDatabase db = SQLiteDatabase.create(null);
				String script = new String(Files.readAllBytes(
						Paths.get(System.getProperty("facebook.graph", "stubs/graph.sql"))), "UTF-8");
				for (String statement : script.split(";\\s*\n"))
					if (statement.trim().length() > 0)
						db.execSQL(statement);
				graph = db;
			}
			String[] parts = params.getString("query").split("me\\(\\)", -1);
			String[] args = new String[parts.length - 1];
			Arrays.fill(args, uid);
			Cursor c = graph.rawQuery(String.join("?", parts), args);
			JSONArray rows = new JSONArray();
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++)
					if (!c.isNull(i))
						row.put(c.getColumnName(i), c.getString(i));
				rows.put(row);
			}
			c.close();
			return rows.toString();
		} catch (SQLException e) {
			throw new FacebookError(e.getMessage());
		} catch (IOException e) {
			throw new FacebookError(e.toString());
		} catch (JSONException e) {
			throw new FacebookError(e.toString());
		}
	}

	/**
	 * Only onComplete exists; the SDK's listener also has error and cancel callbacks.
	 */
	public interface DialogListener {

		void onComplete(Bundle values);
	}
}
