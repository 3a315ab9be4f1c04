package velvefen.projects.trypanocyc;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashSet;

import org.junit.Test;

/** The annotation database (the local MariaDB of the README) and the score lists. */
public class TrypanoCycConnectionTest {
	
	@Test
	public void commentOfAnInsertedRow() throws Exception{
		Connection c = new TrypanoCycConnection().getConnection();
		String rxn = "TEST-RXN-"+System.nanoTime();
		int user = (int) (System.nanoTime() % 1000000000);
		try {
			PreparedStatement u = c.prepareStatement("INSERT INTO trypuser (id, name) VALUES (?, ?)");
			u.setInt(1, user);
			u.setString(2, "Ann <curator>");
			u.executeUpdate();
			PreparedStatement r = c.prepareStatement("INSERT INTO trypreaction (dbIdReaction, txtComment, idUser, nameReaction, activeSlender, presentGlycosome) VALUES (?, ?, ?, ?, 2, 1)");
			r.setString(1, rxn);
			r.setString(2, "seen in \"glycosome\"");
			r.setInt(3, user);
			r.setString(4, "test reaction");
			r.executeUpdate();
			assertEquals("test reaction", ReactionCommentCreator.getReactionName(c, rxn));
			String html = ReactionCommentCreator.getCommentInHTML(rxn);
			assertTrue(html, html.contains("<tr bgcolor=\\\"#E0E0E0\\\"><td>Ann &lt;curator&gt;</td><td>?</td><td>?</td><td>Yes</td><td>?</td><td>?</td><td>?</td><td>No</td>"));
			assertTrue(html.endsWith("<td><i>seen in &quot;glycosome&quot;</i></td></tr></table>"));
			// no annotation row: only the link
			assertTrue(ReactionCommentCreator.getCommentInHTML(rxn+"-NONE").endsWith("annotate this reaction !</a></br>"));
		} finally {
			PreparedStatement d = c.prepareStatement("DELETE FROM trypreaction WHERE dbIdReaction = ?");
			d.setString(1, rxn);
			d.executeUpdate();
			d = c.prepareStatement("DELETE FROM trypuser WHERE id = ?");
			d.setInt(1, user);
			d.executeUpdate();
			c.close();
		}
	}
	
	@Test
	public void mergeConfidenceScoreLists() throws Exception{
		new File("trypanocyc").mkdirs();
		PrintWriter w = new PrintWriter("trypanocyc/a.txt");
		w.print("RXN-1\t3\nRXN-2\t0\nRXN-3\n");
		w.close();
		w = new PrintWriter("trypanocyc/b.txt");
		w.print("RXN-1\t4\nRXN-2\t-1\n");
		w.close();
		MergeConfidenceScoreLists.main(new String[] {"-in", "trypanocyc/a.txt", "trypanocyc/b.txt", "-out", "trypanocyc/merged.txt"});
		assertEquals(new HashSet<String>(java.util.Arrays.asList("RXN-1\t4", "RXN-2\t-1")), new HashSet<String>(Files.readAllLines(new File("trypanocyc/merged.txt").toPath())));
	}
}
