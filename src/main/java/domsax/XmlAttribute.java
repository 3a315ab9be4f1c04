package domsax;

/**
 * A name and value pair written by XmlWriter. A null value is written as "".
 */
public class XmlAttribute
{
	public XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Written as given; only the value is escaped.
	 */
	protected String name;
	protected String value;
}
