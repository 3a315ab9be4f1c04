package meltatro.util.graphics;

import java.awt.Dimension;
import java.awt.Graphics2D;

import meltatro.util.Structure;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.Molecule;
import org.openscience.cdk.geometry.GeometryTools;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IMolecule;
import org.openscience.cdk.interfaces.IMoleculeSet;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.renderer.Renderer2D;
import org.openscience.cdk.renderer.Renderer2DModel;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Draws a molecule in 2D with the CDK renderer, from a structure, a SMILES string or a molecule.
 */
public class MoleculeRenderer {
	public MoleculeRenderer() throws Exception {
		renderer_model = new Renderer2DModel();
		renderer = new Renderer2D(renderer_model);
		// Atom numbers and atom type colours are off; aromatic rings, end carbons and
		// anti-aliasing are on.
		renderer_model.setDrawNumbers(false);
		renderer_model.setUseAntiAliasing(true);
		renderer_model.setColorAtomsByType(false);
		
		renderer_model.setShowAromaticity(true);
        renderer_model.setShowEndCarbons(true);
        renderer_model.setShowImplicitHydrogens(false);
	}
	
	/**
	 * Renders a structure to the given graphics device using the given
	 * width and height for the image
	 * 
	 * @param g The graphics device
	 * @param width The width
	 * @param height The height
	 * @param structure The structure
	 * @throws Exception If an error occurs
	 */
	public void paint(Graphics2D g, int width, int height, Structure structure) throws Exception {		
		paint(g, width, height, structure.getSmiles());
	}
	
	/**
	 * Paints a compound to the graphics device
	 * 
	 * @param g Graphics device
	 * @param width Width of the image
	 * @param height Height of the image
	 * @param smiles The smiles for this compound
	 * @throws Exception if an error occurs
	 */
	public void paint(Graphics2D g, int width, int height, String smiles) throws Exception {
		IMolecule molecule = smilesparser.parseSmiles(smiles);
		paint(g, width, height, molecule);
	}
	
	/**
	 * Paints the molecule to the graphics device
	 * 
	 * @param g Graphics device
	 * @param width Width of the image
	 * @param height Height of the image
	 * @param molecule The molecule
	 * @throws Exception if an error occurs
	 */
	public void paint(Graphics2D g, int width, int height, IMolecule molecule) throws Exception {
		// Only the first fragment is drawn when the input has several disconnected parts, such as
		// a salt.
		IMoleculeSet set = ConnectivityChecker.partitionIntoMolecules(molecule);
		if (set.getMoleculeCount() > 1)
			molecule = (Molecule)set.getMolecule(0);
		
		Dimension size = new Dimension(width, height);
		// Background size must be set before layout since the scaling and centering below use the
		// same size.
		renderer_model.setBackgroundDimension(size);		
		
		StructureDiagramGenerator sdg = new StructureDiagramGenerator();
        sdg.setMolecule(molecule);
        // New 2D coordinates are made for each call, so any coordinates in the input are not used.
        sdg.generateCoordinates();
        IAtomContainer current_container = sdg.getMolecule();
        
        // The order matters: shift to positive coordinates, scale to 0.8 of the area, then center
        // it.
        GeometryTools.translateAllPositive(current_container, renderer_model.getRenderingCoordinates());
        GeometryTools.scaleMolecule(current_container, size, 0.8, renderer_model.getRenderingCoordinates());
        GeometryTools.center(current_container, size, renderer_model.getRenderingCoordinates());
        
        renderer.paintMolecule(current_container, g, true, true);		
	}

	/** The renderer */
	protected Renderer2D renderer = null;
	/** The renderer model */
	protected Renderer2DModel renderer_model = null;

	/**
	 * One parser per renderer, reused for every SMILES call.
	 */
	protected SmilesParser smilesparser = new SmilesParser(DefaultChemObjectBuilder.getInstance());
}
