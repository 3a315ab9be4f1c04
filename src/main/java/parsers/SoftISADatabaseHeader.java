/*
 * Package-private string fields, all null until set from within this package, which toString lists
 * one per line inside DATABASE( ... ); unset fields print as null.
 */
package parsers;

/**
 * Database Header plain data class
 * @ingroup parsers
 */
public class SoftISADatabaseHeader {
	String name=null;
	String title=null;
	String insitute=null;
	String web_link=null;
	String email=null;
	String ref=null;

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("DATABASE(\n");
		str.append("\tname: "+name+"\n" );
		str.append("\ttitle: "+title+"\n" );
		str.append("\tinsitute: "+insitute+"\n" );
		str.append("\tweb_link: "+web_link+"\n" );
		str.append("\temail: "+email+"\n" );
		str.append("\tref: "+ref+"\n" );
		str.append(");\n");
		return str.toString();
	}
};
