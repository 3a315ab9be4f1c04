/*
 * Builds an HTML fragment summarising the stored annotations of one reaction, read from the
 * database reached through TrypanoCycConnection. getCommentInHTML runs the per-reaction query,
 * counts the rows and emits an annotate link. When rows exist, it follows the link with a table
 * holding one row per annotation, while the helpers translate status integers, look up annotator
 * names and escape database text. Caught exceptions are printed, and the HTML built up to that
 * point is returned.
 */
package velvefen.projects.trypanocyc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ReactionCommentCreator {
	
	 /**
	  * Wraps the fragment in html and body tags and writes it to htmlTest.html in the working
	  * directory, replacing earlier content; an IOException is only printed.
	  */
	 static void encapsulateInHTMLFile(String htmlCode)
	 {
		 
		htmlCode = "<html><body>" + htmlCode + "</body></html>";
		
		File file = new File("htmlTest.html");
		
		try {
			FileWriter fw = new FileWriter(file);
			fw.write(htmlCode);
			fw.flush();
			fw.close();
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		 
	 }

	public static String getCommentInHTML(String reactionID){
		
		String html = "";
		
		try {

			TrypanoCycConnection trypanoCycConnection = new TrypanoCycConnection();
			Connection connection = trypanoCycConnection.getConnection();
			
			ResultSet resultSetForReaction = getResultSetForReaction(connection, reactionID);
			// Moving to the last row and reading its number counts the rows, giving 0 for an empty
			// result. beforeFirst then rewinds so the loop below sees every row, which needs the
			// scrollable result set requested in getResultSetForReaction.
			resultSetForReaction.last();
			int nLines =  resultSetForReaction.getRow();
			resultSetForReaction.beforeFirst();
			
			// Attribute quotes are emitted as a backslash followed by a quote. escapeHtml turns
			// backslashes in database text into &#92;, so stored text cannot produce that
			// sequence.
			html += "<a href=\\\"" + "http://annotation-portal.example/annotate?dbid=" + reactionID + "\\\" target=\\\"blank\\\">Click here to annotate this reaction !</a></br>";
			
			// With no annotation rows, only the link is returned, without a table.
			if (nLines != 0)
			{
				int nAnnotation = 0;
				
				html += "<table border=\\\"1\\\">";
				
				// The header has fifteen cells, in the same order as the cells appended for each
				// row below.
				html += "<tr>";
							
				html += "<td>" + "Annotator" + "</td>";
				
					html += "<td>" + "Procyclic" + "</td>";
					html += "<td>" + "Metacyclic" + "</td>";
					html += "<td>" + "Slender" + "</td>";
					html += "<td>" + "Stumpy" + "</td>";
					
					html += "<td>" + "Cytosol" + "</td>";
					html += "<td>" + "Mitochondria" + "</td>";
					html += "<td>" + "Glycosome" + "</td>";
					html += "<td>" + "Reticulum" + "</td>";
					html += "<td>" + "Lysosome" + "</td>";
					html += "<td>" + "Acidocalcisome" + "</td>";
					html += "<td>" + "Nucleus" + "</td>";
					html += "<td>" + "Flagellum" + "</td>";
					html += "<td>" + "Extracellular" + "</td>";
					
					html += "<td>" + "Comment" + "</td>";
					
				html += "</tr>";
				
				
				String GREY = "#E0E0E0";
				String WHITE = "#FFFFFF";
				// Row colours alternate starting with grey: rows 1, 3 and 5 are grey, and rows 2
				// and 4 are white.
				boolean on = true;
				
				while(resultSetForReaction.next())
				{
					
					if (on) {
						html += "<tr bgcolor=\\\"" + GREY + "\\\">";
					}
					else {
						html += "<tr bgcolor=\\\"" + WHITE + "\\\">";
					}
					on = !on;
					
					// The name lookup runs one extra query per annotation row on the same
					// connection.
					html += "<td>" + escapeHtml(getUserName(connection,resultSetForReaction.getInt("idUser"))) + "</td>";
					
					html += "<td>" + translateActive(resultSetForReaction.getInt("activeProcyclic")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("activeMetacyclic")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("activeSlender")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("activeStumpy")) + "</td>";
					
					html += "<td>" + translateActive(resultSetForReaction.getInt("presentCytosol")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("presentMitochondrie")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("presentGlycosome")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("presentReticulum")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("presentLysosome")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("presentAcidocalcisome")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("presentNucleus")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("presentFlagellum")) + "</td>";
					html += "<td>" + translateActive(resultSetForReaction.getInt("presentExtracellular")) + "</td>";
					
					// A null comment stays null through escapeHtml, and string concatenation turns
					// it into the text null.
					html += "<td>" + "<i>" + escapeHtml(resultSetForReaction.getString("txtComment")) + "</i>" + "</td>";
					
					html += "</tr>";
					
				}
				
				
				html += "</table>";
				
				
			}
			// The connection is closed only after every row is read, since the result set and the
			// name lookups both use it.
			connection.close();
			
			
			
			
		} catch (ClassNotFoundException e) {
			
			e.printStackTrace();
		} catch (SQLException e) {
			
			e.printStackTrace();
		} catch (InstantiationException e) {
			
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			
			e.printStackTrace();
		}
		
		return html;
	}
	
	/**
	 * Returns null for null. Otherwise it replaces & < > " ' and backslash with entities, e.g. a<b
	 * becomes a&lt;b.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '\\': sb.append("&#92;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	static String createTriTryplink(){
		String url = "";
		
		
		
		return url;
	}

	/**
	 * Maps 0 to ?, 1 to No and 2 to Yes; any other value gives an empty cell.
	 */
	static String translateActive(int status)
	{
		String a = "";
		
		if (status == 0)
			a = "?";
		if (status == 1)
			a = "No";
		if (status == 2)
			a = "Yes";
		
		return a;
	}
	
	
	
	/**
	 * Returns the name from the first user row with the given id, or an empty string when the
	 * query fails.
	 */
	static String getUserName(Connection connection,int user)
	{
		String name = "";
		
		try {
			Statement stmt = connection.createStatement();
			
			ResultSet resultSet = stmt.executeQuery("SELECT DISTINCT name FROM trypuser WHERE id=" + user);
			
			resultSet.next();
			
			name = resultSet.getString("name");
			stmt.close();
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
		return name;
	}
	
	/**
	 * Returns the nameReaction column of the first matching reaction row, or an empty string when
	 * the query fails.
	 */
	static String getReactionName(Connection connection,String reactionID)
	{
		String name = "";
		
		try {
			PreparedStatement stmt = connection.prepareStatement("SELECT DISTINCT dbIdReaction,txtComment,idUser,nameReaction FROM trypreaction WHERE dbIdReaction=?");
			stmt.setString(1, reactionID);
			
			ResultSet resultSet = stmt.executeQuery();
		

			resultSet.next();
			
			name = resultSet.getString("nameReaction");
			
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
		return name;
	}
	
	/**
	 * The scroll-insensitive, read-only type lets the caller jump to the last row and back. The
	 * statement is left open because closing it would also close the returned result set, and null
	 * is returned when preparing or running the query fails.
	 */
	static ResultSet getResultSetForReaction(Connection connection,String reactionID)
	{
		ResultSet resultSet = null;
		
		try {
			PreparedStatement stmt = connection.prepareStatement("SELECT DISTINCT dbIdReaction,txtComment,idUser,activeProcyclic,activeMetacyclic,activeSlender,activeStumpy,presentCytosol,presentMitochondrie,presentGlycosome,presentReticulum,presentLysosome,presentAcidocalcisome,presentNucleus,presentFlagellum,presentExtracellular FROM trypreaction WHERE dbIdReaction=?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, reactionID);
			
				
			resultSet = stmt.executeQuery();
			
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
		return resultSet;
	}
	
	/**
	 * Prints the fragment built for one fixed reaction id.
	 */
	public static void main(String[] args) {
		String html = getCommentInHTML("SPERMIDINESYN-RXN");
		
		System.out.println(html);
	}
	
}
