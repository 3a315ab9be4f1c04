package velvefen.projects;

import java.io.File;
import java.nio.file.Files;

/** A small Pathway Tools flat-file database for the programs run on the stand-in of Pathway Tools. */
public class TestPgdb {
	
	/**
	 * Writes the database dir/pgdb/org: glucokinase GLUCOKIN-RXN GLC + ATP -> GLC-6-P + ADP (EC
	 * 2.7.1.2, gene G-1, primaries GLC and GLC-6-P in PWY-GLC), the reversible G6PASE-RXN GLC-6-P +
	 * WATER <-> GLC + Pi (PWY-GLC), ALCOHOL-RXN |Alcohols| <-> ACETALD on the class Alcohols, and
	 * the genes G-1 and G-2 (which has a comment).
	 * @return the JVM option naming dir/pgdb as the folder of the databases
	 */
	public static String[] write(File dir, String org) throws Exception{
		// Pairs of file name and content; the loop below steps by two.
		String[] files = {"classes.dat", "UNIQUE-ID - Alcohols\nTYPES - Compounds\nCOMMON-NAME - an alcohol\n",
			"compounds.dat", "UNIQUE-ID - GLC\nCOMMON-NAME - glucose\nCHEMICAL-FORMULA - (C 6)\nCHEMICAL-FORMULA - (H 12)\nCHEMICAL-FORMULA - (O 6)\n"
				+"MOLECULAR-WEIGHT - 180.16\n//\nUNIQUE-ID - GLC-6-P\nCOMMON-NAME - glucose 6-phosphate\n//\nUNIQUE-ID - ATP\n//\nUNIQUE-ID - ADP\n//\n"
				+"UNIQUE-ID - WATER\nCHEMICAL-FORMULA - (H 2)\nCHEMICAL-FORMULA - (O 1)\n//\nUNIQUE-ID - Pi\n//\nUNIQUE-ID - ACETALD\n",
			"reactions.dat", "UNIQUE-ID - GLUCOKIN-RXN\nCOMMON-NAME - glucokinase\nLEFT - GLC\nLEFT - ATP\nRIGHT - GLC-6-P\nRIGHT - ADP\n"
				+"REACTION-DIRECTION - PHYSIOL-LEFT-TO-RIGHT\nEC-NUMBER - EC-2.7.1.2\nIN-PATHWAY - PWY-GLC\nENZYMATIC-REACTION - ENZRXN-1\n//\n"
				+"UNIQUE-ID - G6PASE-RXN\nLEFT - GLC-6-P\nLEFT - WATER\nRIGHT - GLC\nRIGHT - Pi\nIN-PATHWAY - PWY-GLC\n//\n"
				+"UNIQUE-ID - ALCOHOL-RXN\nLEFT - |Alcohols|\nRIGHT - ACETALD\n",
			"pathways.dat", "UNIQUE-ID - PWY-GLC\nCOMMON-NAME - glucose cycle\nREACTION-LIST - GLUCOKIN-RXN\nREACTION-LIST - G6PASE-RXN\n"
				+"REACTION-LAYOUT - (GLUCOKIN-RXN (:LEFT-PRIMARIES GLC) (:DIRECTION :L2R) (:RIGHT-PRIMARIES GLC-6-P))\n",
			"enzrxns.dat", "UNIQUE-ID - ENZRXN-1\nENZYME - MONOMER-1\nREACTION - GLUCOKIN-RXN\n",
			"proteins.dat", "UNIQUE-ID - MONOMER-1\nGENE - G-1\n",
			"genes.dat", "UNIQUE-ID - G-1\nCOMMON-NAME - lcl|RC1G0001_42_AA\n//\nUNIQUE-ID - G-2\nCOMMON-NAME - RC2G0002_7_AA\nCOMMENT - old note\n"};
		File db = new File(dir, "pgdb/"+org);
		db.mkdirs();
		// Every content gets a closing "//", so each one omits its last record's terminator.
		for(int i = 0; i < files.length; i += 2) Files.write(new File(db, files[i]).toPath(), (files[i+1]+"//\n").getBytes());
		// The path is absolute because child jobs run in other working directories.
		return new String[] {"-Dpathwaytools.pgdb.dir="+new File(dir, "pgdb").getAbsolutePath()};
	}
}
