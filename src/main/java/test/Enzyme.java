/*
 * Holds one enzyme record: id, substrate, product and hit molecules.
 */
package test;

import java.util.Vector;

import meltatro.util.Molecule;

class Enzyme
{
	String keggid;
	Molecule substrate;
	Molecule product;
	Vector<Molecule> hits;
}
