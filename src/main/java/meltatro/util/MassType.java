package meltatro.util;

/** The kind of mass computed for a molecular formula. */
public enum MassType
{
	/** Sum of the masses of the most abundant isotope of each atom. */
	MONOISOTOPIC
}
