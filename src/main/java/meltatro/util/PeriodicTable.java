package meltatro.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.interfaces.IIsotope;

/** The chemical elements with their natural isotopes, and mass accuracy helpers. The isotope
 * masses and abundances come from the CDK isotope table. */
public class PeriodicTable
{
	/** A chemical element: its isotopes are ordered with the most abundant one first (isotope 0),
	 * then the other natural isotopes by increasing mass. */
	public static class Element
	{
		protected Element(int id, String identifier, IIsotope[] isotopes)
		{
			this.id = id;
			this.identifier = identifier;
			masses = new double[isotopes.length];
			abundances = new double[isotopes.length];
			for (int i = 0; i < isotopes.length; i++)
			{
				masses[i] = isotopes[i].getExactMass();
				// CDK gives the abundance in percent; it is stored as a fraction.
				abundances[i] = isotopes[i].getNaturalAbundance() / 100.0;
			}
		}

		/** Mass of the most abundant isotope; NaN for an element with no natural isotope. */
		public double getMonoIsotopicWeight()
		{
			// NaN makes any mass sum that includes this element NaN.
			return (masses.length == 0) ? Double.NaN : masses[0];
		}

		/** Mass of the given isotope (0 is the most abundant one). */
		public double getMonoIsotopicWeight(int isotope)
		{
			return masses[isotope];
		}

		/** Number of natural isotopes. */
		public int getNrIsotopes()
		{
			return masses.length;
		}

		/** Natural abundance of the given isotope, as a fraction (the isotopes sum to 1). */
		public double getAbundance(int isotope)
		{
			return abundances[isotope];
		}

		/** Index of the element in the elements array. */
		public final int id;

		/** Element symbol, e.g. "C" or "Cl". */
		public final String identifier;

		protected double masses[];
		protected double abundances[];
	}

	/** Mass of a proton in u. */
	public static final double proton = 1.007276466621;

	/** All elements: 0 C, 1 H, 2 O, 3 N, 4 P, 5 S, 6 Cl, 7 Br, 8 Na, 9 K, then the others by
	 * atomic number. */
	public static final Element elements[] = new Element[118];

	protected static final HashMap<String, Element> symbols = new HashMap<String, Element>();

	static
	{
		// These ten get ids 0 to 9, so MolecularFormula can rely on C being 0 and H being 1.
		String first[] = { "C", "H", "O", "N", "P", "S", "Cl", "Br", "Na", "K" };
		Isotopes isotopes;
		try
		{
			isotopes = Isotopes.getInstance();
		}
		catch (java.io.IOException e)
		{
			// Without the isotope table the class cannot load.
			throw new ExceptionInInitializerError(e);
		}
		// The first ten, then all 118 symbols by atomic number; the repeats are skipped, so the
		// 118 distinct elements fill ids 0 to 117.
		String order[] = Arrays.copyOf(first, first.length + 118);
		for (int n = 1; n <= 118; n++)
			order[first.length + n - 1] = Elements.ofNumber(n).symbol();
		Comparator<IIsotope> sort_mass_ascending = new Comparator<IIsotope>()
		{
			public int compare(IIsotope a, IIsotope b)
			{
				return Double.compare(a.getExactMass(), b.getExactMass());
			}
		};
		for (String symbol : order)
		{
			// Each of the first ten appears again by atomic number, e.g. C as number 6.
			if (symbols.containsKey(symbol))
				continue;
			// Natural isotopes by mass, then the most abundant one moved to the front.
			ArrayList<IIsotope> found = new ArrayList<IIsotope>();
			for (IIsotope isotope : isotopes.getIsotopes(symbol))
				if (isotope.getNaturalAbundance() > 0)
					found.add(isotope);
			IIsotope natural[] = found.toArray(new IIsotope[found.size()]);
			Arrays.sort(natural, sort_mass_ascending);
			int major = 0;
			// The strict comparison keeps the lighter isotope when two abundances tie.
			for (int i = 1; i < natural.length; i++)
				if (natural[i].getNaturalAbundance() > natural[major].getNaturalAbundance())
					major = i;
			if (major > 0)
			{
				IIsotope m = natural[major];
				// Shifts entries 0 to major-1 up by one, so the rest stay in ascending mass: [a,
				// b, c] with major 2 becomes [c, a, b].
				System.arraycopy(natural, 0, natural, 1, major);
				natural[0] = m;
			}
			// The id is the number of elements added so far, so ids follow the order above.
			Element element = new Element(symbols.size(), symbol, natural);
			elements[element.id] = element;
			symbols.put(symbol, element);
		}
	}

	/** Return the element with the given symbol, or null when the symbol is unknown. */
	public static Element getElement(String symbol)
	{
		return symbols.get(symbol);
	}

	/** Mass difference between the given isotope and isotope 0 of an element, or -1 when the
	 * element or the isotope does not exist. */
	public static double getIsotopeMassDifference(int element, int isotope)
	{
		if ((element < 0) || (element >= elements.length) || (isotope < 0) || (isotope >= elements[element].getNrIsotopes()))
			return -1;
		return elements[element].masses[isotope] - elements[element].masses[0];
	}

	/** Return the mass window (half width) of the given ppm accuracy at the given mass. */
	public static double PPM(double mass, double ppm)
	{
		// Example: 5 ppm at mass 200 gives 0.001.
		return mass * ppm / 1e6;
	}

	/** Return the ppm accuracy that the given mass difference is at the given mass (signed). */
	public static double PPMNr(double mass, double delta)
	{
		// Example: a delta of 0.001 at mass 200 gives 5 ppm; the sign follows delta.
		return delta / mass * 1e6;
	}
}
