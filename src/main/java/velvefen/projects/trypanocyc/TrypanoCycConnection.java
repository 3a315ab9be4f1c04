package velvefen.projects.trypanocyc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connection to the TrypanoCyc annotation database (MariaDB, schema in trypanocyc.sql).
 * Settings (system properties): trypanocyc.db.driver, trypanocyc.db.url, trypanocyc.db.user,
 * trypanocyc.db.password; the defaults name the local server set up as in the README.
 */
public class TrypanoCycConnection {
	
	private Connection connection;
	
	@SuppressWarnings("deprecation")
	public TrypanoCycConnection() throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException{
		String driver = System.getProperty("trypanocyc.db.driver", "org.mariadb.jdbc.Driver");
		String url = System.getProperty("trypanocyc.db.url", "jdbc:mariadb://localhost:3306/trypanocyc");
		// Loading the class lets the driver register itself with DriverManager; the instance
		// created here is discarded.
		Class.forName(driver).newInstance();
		// This class has no close method; the connection must be closed through getConnection().
		connection = DriverManager.getConnection(url, System.getProperty("trypanocyc.db.user", "trypanocyc"), System.getProperty("trypanocyc.db.password", "trypanocyc"));
	}
	
	public Connection getConnection(){
		return connection;
	}
}
