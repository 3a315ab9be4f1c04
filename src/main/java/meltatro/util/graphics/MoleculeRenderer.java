package meltatro.util.graphics;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Arrays;

import meltatro.util.Structure;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.renderer.AtomContainerRenderer;
import org.openscience.cdk.renderer.RendererModel;
import org.openscience.cdk.renderer.font.AWTFontManager;
import org.openscience.cdk.renderer.generators.BasicAtomGenerator;
import org.openscience.cdk.renderer.generators.BasicBondGenerator;
import org.openscience.cdk.renderer.generators.BasicSceneGenerator;
import org.openscience.cdk.renderer.visitor.AWTDrawVisitor;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Draws a molecule in 2D with the CDK renderer, from a structure, a SMILES string or a molecule.
 */
public class MoleculeRenderer {
	public MoleculeRenderer() throws Exception {
		renderer = new AtomContainerRenderer(Arrays.asList(new BasicSceneGenerator(), new BasicBondGenerator(), new BasicAtomGenerator()), new AWTFontManager());
		renderer_model = renderer.getRenderer2DModel();
		// Atom numbers and atom type colours are off; end carbons and anti-aliasing are on.
		// Aromatic rings are drawn in Kekule form.
		renderer_model.set(BasicSceneGenerator.UseAntiAliasing.class, true);
		renderer_model.set(BasicAtomGenerator.ColorByType.class, false);
		
        renderer_model.set(BasicAtomGenerator.ShowEndCarbons.class, true);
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
		IAtomContainer molecule = smilesparser.parseSmiles(smiles);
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
	public void paint(Graphics2D g, int width, int height, IAtomContainer molecule) throws Exception {
		// Only the first fragment is drawn when the input has several disconnected parts, such as
		// a salt.
		IAtomContainerSet set = ConnectivityChecker.partitionIntoMolecules(molecule);
		if (set.getAtomContainerCount() > 1)
			molecule = set.getAtomContainer(0);
		
		Dimension size = new Dimension(width, height);
		
		StructureDiagramGenerator sdg = new StructureDiagramGenerator();
        sdg.setMolecule(molecule);
        // New 2D coordinates are made for each call, so any coordinates in the input are not used.
        sdg.generateCoordinates();
        IAtomContainer current_container = sdg.getMolecule();
        
        // Scaled to fit 0.8 of the area, and centred.
        renderer.paint(current_container, new AWTDrawVisitor(g), new java.awt.geom.Rectangle2D.Double(0.1 * size.width, 0.1 * size.height, 0.8 * size.width, 0.8 * size.height), true);		
	}

	/** The renderer */
	protected AtomContainerRenderer renderer = null;
	/** The renderer model */
	protected RendererModel renderer_model = null;

	/**
	 * One parser per renderer, reused for every SMILES call.
	 */
	protected SmilesParser smilesparser = new SmilesParser(DefaultChemObjectBuilder.getInstance());
}
