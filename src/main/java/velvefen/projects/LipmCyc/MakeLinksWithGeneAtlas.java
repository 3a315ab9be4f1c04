/*
 * Writes HTML links into the COMMENT slot of frames in a Pathway Tools knowledge base chosen on
 * the command line. main parses the args4j options, opens the server connection and a JavacycPlus
 * handle, then runs the reaction, gene and pathway passes, and finally saves and stops. The
 * reaction and pathway passes run only when a gene-atlas mask is given. Every pass ends in
 * addGeneAtlasCommentToFrame or an equivalent gene step, which builds one comma-joined expression
 * link from the frame's genes. removeComments decides whether old comment text is dropped or kept
 * in front of the new links.
 */
package velvefen.projects.LipmCyc;

import baobab.hypercyc.connection.IServerPathwayToolsServices;
import baobab.hypercyc.connection.JavacycPlus;
import baobab.hypercyc.connection.ServerPathwayToolsServicesSingleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

public class MakeLinksWithGeneAtlas {


    /**
     * Names the knowledge base that connection() opens through JavacycPlus.
     */
    @Option(name="-pgdb", usage="[] PGDB Id")
    private String pgdb = "";
    
    /**
     * Prefix put before the gene's common name, with "lcl|" removed, in the Functional Annotation
     * link; when empty, gene comments get no such link.
     */
    @Option(name="-maskFatal", usage="[] Mask for FATAL link (ex : 'http://genome-portal.example/Lolium?peptideid='")
    private String maskFatal = "";
    
    /**
     * Prefix for the expression link; when empty, main skips the reaction and pathway passes and
     * gene comments get no expression link.
     */
    @Option(name="-maskGeneAtlas", usage="[] Mask for FATAL link (ex : 'http://genome-portal.example/Lolium?peptideid='")
    private String maskGeneAtlas = "";
    
    /**
     * ExplicitBooleanOptionHandler reads a value after the flag, as in "-removeComments false";
     * with the default true, each rewritten COMMENT slot loses its old text, and with false the
     * links are appended after it.
     */
    @Option(name="-removeComments", handler=org.kohsuke.args4j.spi.ExplicitBooleanOptionHandler.class, usage="[] Remove comments before adding the new ones")
    private Boolean removeComments = true;
    
    @Option(name="-h", usage="[deactivated] Prints this help")
    private Boolean h = false;
    private String message = "Adds FATAL and GENE ATLAS links in comments of a PGDB\n";
    
    
    /**
     * Set only by connection(), so connection() must run before any method that reads or writes
     * frames.
     */
    JavacycPlus cyc;
    IServerPathwayToolsServices myConnection;
    
    
    public static void main(String[] args) {
        
        MakeLinksWithGeneAtlas m = new MakeLinksWithGeneAtlas();
        
        CmdLineParser parser = new CmdLineParser(m);
            try {
                // A bad option prints the error, the help message and the usage, then exits with
                // status 1.
                parser.parseArgument(args);
            } catch (CmdLineException e) {
                System.err.println(e.getMessage());
                System.err.println(m.getMessage());
                parser.printUsage(System.err);
                System.exit(1);
        }
        
        if(m.getH()) {
            System.err.println(m.getMessage());
            parser.printUsage(System.err);
            System.exit(1);
        }
        // The default and an explicitly passed empty -pgdb both stop here.
        if(m.getPgdb().equals("")) {
            System.err.println(m.getMessage());
            System.err.println("[ERROR] The pgdb id must be provided !");
            parser.printUsage(System.err);
            System.exit(1);
        }
        
        System.err.println("Connection");
        // Must come first: every later pass goes through cyc.
        m.connection();
        
        if(!m.maskGeneAtlas.equals("")) {
            System.err.println("Create Reaction comments");
            m.createReactionComments();
        }
        
        System.err.println("Create Gene comments");
        m.createGeneComments();
        
        
        if(!m.maskGeneAtlas.equals("")) {
            System.err.println("Create Pathway comments");
            m.createPathwayComments();
        }
        
        System.err.println("Save");
        // saveKB runs inside save before the server is stopped.
        m.save();
        m.endConnection();
    }
    
    
    public void connection() {
        
        System.err.println("-----------------\n" + new Date() + "\n");
        // The server service is started before the JavacycPlus handle is built on it.
        myConnection = ServerPathwayToolsServicesSingleton.getInstance(); 
        myConnection.start();
        System.err.println("Connexion to cyc");
        cyc = new JavacycPlus(this.getPgdb());
    }
    
    public void endConnection() {
        myConnection.stop();
    }
    
    
    // Keeps the part of the common name after the first '|' and before the first '_'
    public String formatGeneId(String geneId) {
        
        // Example: a common name "lcl|ABC12_3_AA" splits on '|' into "lcl" and "ABC12_3_AA", and
        // the part before the first '_' gives "ABC12"; a name "XYZ_2" with no '|' gives "XYZ".
        String res = cyc.getSlotValueOrNA(geneId, "COMMON-NAME");        
        String[] tab = res.split("\\|");
        
        String tmp = "";
        if (tab.length > 1) { tmp = tab[1]; }
        else { tmp = tab[0]; }
        
        tab = tmp.split("_");
        res = tab[0];
        
        return res;
    }
    
    public String getClusterId(String geneId) {

        String geneName = cyc.getSlotValueOrNA(geneId, "COMMON-NAME");
        // Takes the digits between the first "_" and a following "_AA", e.g. "lcl|ABC_42_AA" gives
        // "42"; a name with no match gives "".
        Pattern MY_PATTERN = Pattern.compile("_(\\d+)_AA");
        Matcher m = MY_PATTERN.matcher(geneName);
        String res = "";
        if (m.find()) {
                res = m.group(1);
        }
        return res;
    }
    
    public String getFunctionalAnnotationUrl(String geneId) {
        String name = cyc.getSlotValueOrNA(geneId, "COMMON-NAME");
        // Removes every "lcl|" occurrence, so "lcl|ABC12_3_AA" is appended to the mask as
        // "ABC12_3_AA".
        name = name.replace("lcl|", "");

        String url = "<a href=" + this.getMaskFatal() + name + ">Functional Annotation</a>";

        return url;
    }
    
    public String getGeneAtlasUrl(Set<String> geneIds) {
        
        Set<String> newGeneIds = new HashSet<String>();

        for(String geneId : geneIds) {
            
            // Different frames whose names give the same prefix collapse into one entry in the
            // set.
            String newGeneId = formatGeneId(geneId);
            
            newGeneIds.add(newGeneId);
        }
        
        // With no genes the caller appends an empty string, so no anchor is written.
        if(newGeneIds.size() == 0) {
            return "";
        }
        
        String url = "<a href=" + this.getMaskGeneAtlas() +"";
        
        int n = 0;
        for(String geneId : newGeneIds) {

            // Il y a une limite à 20 gènes
            if(n < 20) {
                // The first id has no leading comma, so ids A, B and C give "A,B,C".
                if (n == 0) {
                    url += geneId;
                }
                else {
                    url += "," + geneId;
                }
            }
            // n keeps counting past 20, but only the first 20 ids in the HashSet's iteration order
            // are appended.
            n++;
        }

        url += ">Cluster Expression</a>"; 
        
        return url;
    }
    
    public void createReactionComments() {
        
        System.err.println("Get all reactions");
        ArrayList<String> reactions = cyc.allRxns("metab-all");
        System.err.println("Get all transport reactions");
        ArrayList<String> transportReactions = cyc.allRxns("transport");
        // Metabolic and transport reactions are handled in one loop.
        reactions.addAll(transportReactions);
        
        // Exits with status 1, and no save happens.
        if(reactions.size() == 0) {
            System.err.println("[ERROR] No reaction in the PGDB");
            System.exit(1);
        }
        
        System.err.println(reactions.size() + " reactions");
        
        System.err.println("Populate comments");
        int n = reactions.size();
        for(int i = 0; i < n; i++) {
            
            String reactionId = reactions.get(i);
            ArrayList<String> geneIdArray = cyc.genesOfReaction(reactionId);
            
            // The set drops duplicate gene ids before the link is built.
            Set<String> geneIds = new HashSet<String>(geneIdArray);
            addGeneAtlasCommentToFrame(geneIds, reactionId);
        }
    }
    
    public void createGeneComments() {
        
        ArrayList<String> geneIds = cyc.getClassAllInstances("|Genes|");
        
        for (String geneId : geneIds) {
            
            String comment = cyc.getSlotValueOrNA(geneId, "COMMENT");
            // An empty, "NA" or "NIL" slot counts as no comment, and removeComments true discards
            // any real one.
            if (comment.equals("") || comment.equals("NA") || comment.equals("NIL") || this.getRemoveComments()) {
                comment = "";
            }
            
            HashSet<String> tmp = new HashSet<String>();
            tmp.add(geneId);
            
            // The separator is added only when old text is kept.
            if(!comment.equals("")) {
                comment += "<br /><br />";
            }

            if(!this.maskGeneAtlas.equals("")) {
                comment += getGeneAtlasUrl(tmp);
            }
            
            if(!this.maskFatal.equals("")) {

                // When no expression link and no old text came before, the comment starts with the
                // two line breaks.
                comment += "<br /><br />"+ getFunctionalAnnotationUrl(geneId);
            
            }
            
            // The value is wrapped in double quotes before it is stored.
            cyc.putSlotValue(geneId, "COMMENT", "\""+ comment + "\"");
        }
    }
    
    public void createProteinComments() {
        
        ArrayList<String> proteinIds = cyc.getClassAllInstances("|Polypeptides|");
        
        for (String proteinId : proteinIds) {
            
            ArrayList<String> geneIdArray = cyc.genesOfProtein(proteinId);
            Set<String> geneIds = new HashSet<String>(geneIdArray);
            // Links each polypeptide to the expression page of the genes that encode it.
            addGeneAtlasCommentToFrame(geneIds, proteinId);
        }
    }
    
    public void createPathwayComments() {
        
        ArrayList<String> pathways = cyc.allPathways();

        for (String pathway : pathways) {
            ArrayList<String> geneIdArray = cyc.genesOfPathway(pathway);
            Set<String> geneIds = new HashSet<String>(geneIdArray);
            
            // A pathway's comment gets one link covering all its genes.
            addGeneAtlasCommentToFrame(geneIds, pathway);
        }
    }
    
    public void addGeneAtlasCommentToFrame(Set<String> geneIds, String frameId) {
        
        // Frames with no genes are left untouched, keeping their current comment.
        if (geneIds.size() > 0) {

            String comment = cyc.getSlotValueOrNA(frameId, "COMMENT");
            if (comment.equals("") || comment.equals("NA") || comment.equals("NIL") || this.getRemoveComments()) {
                comment = "";
            }
            if(!comment.equals("")) {
                comment += "<br /><br />";
            }
            
            comment += getGeneAtlasUrl(geneIds);
            
            cyc.putSlotValue(frameId, "COMMENT", "\""+ comment + "\"");
        }
    }
    
    public void save() {
        cyc.saveKB();
        myConnection.stop();
    }

    
    public String getPgdb() {
        return pgdb;
    }

    public String getMaskFatal() {
        return maskFatal;
    }

    public String getMaskGeneAtlas() {
        return maskGeneAtlas;
    }

    public JavacycPlus getCyc() {
        return cyc;
    }

    public IServerPathwayToolsServices getMyConnection() {
        return myConnection;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getH() {
        return h;
    }

    public Boolean getRemoveComments() {
        return removeComments;
    }
    
}
