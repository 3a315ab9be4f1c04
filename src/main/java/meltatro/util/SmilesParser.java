/*
 * Builds an atom and bond graph from a SMILES string in one left-to-right pass. Each element
 * symbol becomes a node, bonded to the previous atom with the pending bond order, which then
 * resets to single. Parentheses save and restore the previous atom and order on two stacks so a
 * branch bonds back to its root. Ring digits add no bond, bracketed atoms are skipped, and an
 * unknown symbol returns null.
 */
package meltatro.util;

import java.util.Stack;

import meltatro.util.graph.Graph;

/** Parser for simplified molecular input line entry system (SMILES) strings
 * describing molecular structures. */
public class SmilesParser
{
	public Graph<Structure.BondData, Structure.AtomData> parseSmile(String smiles)
	{
		Graph<Structure.BondData, Structure.AtomData> structure = new Graph<Structure.BondData, Structure.AtomData>();

		// Last ring-closure digit seen since the previous atom.
		int ring = 0;
		
		// Order for bonding the next atom to lastatom; 0 means no bond, as before the first atom
		// or after '.'.
		int bondorder = 0;
		Structure.AtomData lastatom = null;
		
		Stack<Integer> bondstack = new Stack<Integer>();
		Stack<Structure.AtomData> atomstack = new Stack<Structure.AtomData>();

		int length = smiles.length();
		
		for (int i = 0; i < length;)
		{			
			char character = smiles.charAt(i++);

			//scan for capital letters (all organic elements)
			if ((character >= 'A') && (character <= 'Z'))
			{
				// Reset the ring-closure digit.
				ring = 0;

				StringBuffer identifier = new StringBuffer();
				identifier.append(character);

				// Lowercase letters extend the symbol, so "Cl" is one element while "CC" gives two
				// atoms.
				for (; i < length; i++)
				{
					character = smiles.charAt(i);
					if ((character >= 'a') && (character <= 'z'))
						identifier.append(character);
					else
						break;
				}

				PeriodicTable.Element element = PeriodicTable.getElement(identifier.toString());
				if (element == null)
					return null;

				Structure.AtomData atom = new Structure.AtomData(element);
				structure.addNode(atom);

				if (lastatom != null)
				{
					if (bondorder != 0)
					{
						Structure.BondData bond = new Structure.BondData(bondorder, atom, lastatom);
						structure.addEdge(bond);
					}
				}
				
				lastatom = atom;
				bondorder = Structure.BOND_SINGLE;
			}
			else if ((character >= '0') && (character <= '9'))
			{
				ring = character-'0';
			}
			else
			{ switch(character)
				{
				case '-':
					bondorder = Structure.BOND_SINGLE;
					break;
				case ':':
					bondorder = Structure.BOND_SINGLE;
					break;
				case '=':
					// No digit since the last atom and a digit next, as in "C=1", means the order
					// is left unchanged.
					if ((ring <=0) && (i!=length) && (Character.isDigit(smiles.charAt(i))))
						break;
					bondorder = Structure.BOND_DOUBLE;
					break;
				case '#':
					if ((ring <=0) && (i!=length) && (Character.isDigit(smiles.charAt(i))))
						break;
					bondorder = Structure.BOND_TRIPLE;
					break;
				case '.':
					bondorder = 0;
					break;
				case '+':
					break;
				case '(':
					atomstack.push(lastatom);
					bondstack.push(bondorder);
					break;
				case ')':
					lastatom = atomstack.pop();
					bondorder = bondstack.pop();
					break;			
				case '[':
					// Bracketed atoms are skipped.
					int index = smiles.indexOf(']', i);
					String atoms = smiles.substring(i, index);
					i += atoms.length();
					i++;
					break;
				case '/':
				case '\\':
				case '@':
					break;
				// Lowercase letters outside a symbol also land here.
				default:
					System.out.println("WARNING: Unexpected character in SMILES string: " + character);
					break;
				}
			}
		}
		
		return structure;
	}
}
