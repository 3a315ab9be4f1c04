package meltatro.massspectrometry;

/**
 * An adduct of a compound, as the mass added to the neutral mass of the compound (in the neutral
 * mass convention of the parsers, so a proton adduct adds 0).
 */
public class Adduct
{
	/** Common positive mode adducts; the id is the index. */
	public static final Adduct[] positive = {
		new Adduct(0, "M+NH4", 17.0265491),
		new Adduct(1, "M+CH3OH+H", 32.0262147),
		new Adduct(2, "M+Na", 21.9819442),
		new Adduct(3, "M+K", 37.9558816),
		new Adduct(4, "M+ACN+H", 41.0265491),
		new Adduct(5, "M+2Na-H", 43.9638885),
		new Adduct(6, "M+IsoProp+H", 60.0575149),
		new Adduct(7, "M+ACN+Na", 63.0084933),
	};

	public Adduct(int id, String name, double mass)
	{
		// For the entries of positive, id must equal the array index.
		this.id = id;
		this.name = name;
		this.mass = mass;
	}

	public int getID()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public double getMass()
	{
		return this.mass;
	}

	// Member fields
	protected int id;
	protected String name;
	/**
	 * Added to a neutral mass; M+Na on a neutral mass of 100 gives 121.9819442.
	 */
	protected double mass;
}
