/*
 * Adds gene-expression and functional-annotation links to COMMENT slots in the fixed ROSACYC
 * knowledge base. The constructor starts the server connection and opens the base, so every method
 * can use cyc right away. main runs the reaction, gene and pathway passes in turn, then saves.
 * Each pass builds a comma-joined link from the formatted ids of a frame's genes and appends it to
 * any existing comment. Existing comment text is never discarded.
 */
package velvefen.projects.RosaCyc;

import baobab.hypercyc.connection.IServerPathwayToolsServices;
import baobab.hypercyc.connection.JavacycPlus;
import baobab.hypercyc.connection.ServerPathwayToolsServicesSingleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class MakeLinksWithGeneAtlas {
    
    /**
     * Prefix to which the formatted gene id is appended in the Functional Annotation link.
     */
    String maskFunctionalAnnotationLink = "http://genome-portal.example/R.chinensis?__credentials=CREDENTIALS_PLACEHOLDER&docid=";
    /**
     * Prefix to which the comma-joined formatted gene ids are appended in the expression link.
     */
    String maskGeneAtlasLink = "http://genome-portal.example/R.chinensis?__credentials=CREDENTIALS_PLACEHOLDER&__wb_function=GeneAtlasForm&accession=";
    
    JavacycPlus cyc;
    IServerPathwayToolsServices myConnection;
    
    
    public MakeLinksWithGeneAtlas() {
        
        System.err.println("-----------------\n" + new Date() + "\n");
        // The server service is started before the JavacycPlus handle is built on it.
        myConnection = ServerPathwayToolsServicesSingleton.getInstance(); 
        myConnection.start();
        System.err.println("Connexion to cyc");
        cyc = new JavacycPlus("ROSACYC");
    }
    
    
    
    // Keeps the part of the common name after the first '|' and before the first '_'
    public String formatGeneId(String geneId) {
        
        // Example: "lcl|ABC12_3_AA" gives "ABC12", and "XYZ_2", with no '|', gives "XYZ".
        String res = cyc.getSlotValueOrNA(geneId, "COMMON-NAME");        
        String[] tab = res.split("\\|");
        
        String tmp = "";
        if (tab.length > 1) { tmp = tab[1]; }
        else { tmp = tab[0]; }
        
        tab = tmp.split("_");
        res = tab[0];
        
        return res;
    }
    
    public String getFunctionalAnnotationUrl(String geneId) {

        // The same formatted id used in the expression link goes into this link, so
        // "lcl|ABC12_3_AA" gives "ABC12".
        String url = "<a href=" + maskFunctionalAnnotationLink + formatGeneId(geneId) + ">Functional Annotation</a>";

        return url;
    }
    
    public String getGeneAtlasUrl(Set<String> geneIds) {
        
        Set<String> newGeneIds = new HashSet<String>();

        for(String geneId : geneIds) {
            
            // Frames whose names give the same prefix become a single entry.
            String newGeneId = formatGeneId(geneId);
            
            newGeneIds.add(newGeneId);
        }
        
        // With no genes the caller appends an empty string.
        if(newGeneIds.size() == 0) {
            return "";
        }
        
        String url = "<a href=" + maskGeneAtlasLink +"";
        
        int n = 0;
        for(String geneId : newGeneIds) {

            // No cap applies: every distinct id is joined, so ids A, B and C give "A,B,C".
            if (n == 0) {
                url += geneId;
            }
            else {
                url += "," + geneId;
            }
            n++;

        }

        url += ">Gene Expression pattern</a>"; 
        
        return url;
    }
    
    public void createReactionComments() {
        
        System.err.println("Get all reactions");
        ArrayList<String> reactions = cyc.allRxns("metab-all");
        System.err.println("Get all transport reactions");
        ArrayList<String> transportReactions = cyc.allRxns("transport");
        // Metabolic and transport reactions are handled in one loop; an empty list simply does
        // nothing.
        reactions.addAll(transportReactions);
        
        System.err.println(reactions.size() + " reactions");
        
        System.err.println("Populate comments");
        int n = reactions.size();
        for(int i = 0; i < n; i++) {
            
            String reactionId = reactions.get(i);
            ArrayList<String> geneIdArray = cyc.genesOfReaction(reactionId);
            
            // The set drops duplicate gene ids from the reaction.
            Set<String> geneIds = new HashSet<String>(geneIdArray);
            addGeneAtlasCommentToFrame(geneIds, reactionId);
        }
    }
    
    public void createGeneComments() {
        
        ArrayList<String> geneIds = cyc.getClassAllInstances("|Genes|");
        
        for (String geneId : geneIds) {
            
            String comment = cyc.getSlotValueOrNA(geneId, "COMMENT");
            // An empty, "NA" or "NIL" slot counts as no comment; any other text is kept in front
            // of the new links.
            if (comment.equals("") || comment.equals("NA") || comment.equals("NIL")) {
                comment = "";
            }
            
            HashSet<String> tmp = new HashSet<String>();
            tmp.add(geneId);
            
            if(!comment.equals("")) {
                comment += "<br /><br />";
            }

            // A single-gene set gives a link with just that gene's formatted id.
            comment += getGeneAtlasUrl(tmp);
            
            comment += "<br /><br />"+ getFunctionalAnnotationUrl(geneId);
            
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
            
            addGeneAtlasCommentToFrame(geneIds, pathway);
        }
    }
    
    public void addGeneAtlasCommentToFrame(Set<String> geneIds, String frameId) {
        
        // Frames with no genes keep their current comment unchanged.
        if (geneIds.size() > 0) {

            String comment = cyc.getSlotValueOrNA(frameId, "COMMENT");
            if (comment.equals("") || comment.equals("NA") || comment.equals("NIL")) {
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
        // The base is saved before the server is stopped.
        cyc.saveKB();
        myConnection.stop();
    }
    
    
    
    public static void main(String[] args) {
        
        System.err.println("Connection");
        // Building the object opens the connection, so the passes can run directly after it.
        MakeLinksWithGeneAtlas m = new MakeLinksWithGeneAtlas();
        
        System.err.println("Create Reaction comments");
        m.createReactionComments();
        
        System.err.println("Create Gene comments");
        m.createGeneComments();
        
        System.err.println("Create Pathway comments");
        m.createPathwayComments();
        
        System.err.println("Save");
        m.save();
        
    }
}
