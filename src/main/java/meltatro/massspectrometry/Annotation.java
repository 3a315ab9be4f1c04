package meltatro.massspectrometry;

/**
 * A labelled text value attached to an IPeak.
 */
public class Annotation
{
	/**
	 * The kind of value; IPeak.addAnnotation stores text.
	 */
	public enum ValueType
	{
		/**
		 * The only kind: getValueType always returns STRING, whatever the value holds.
		 */
		STRING;
	}

	public Annotation(String label, String value)
	{
		this.label = label;
		this.value = value;
	}

	public String getLabel()
	{
		return this.label;
	}

	public String getValue()
	{
		return this.value;
	}

	public ValueType getValueType()
	{
		return ValueType.STRING;
	}

	// Member fields
	protected String label;
	protected String value;
}
