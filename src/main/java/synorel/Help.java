package synorel;

import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;

/**
 * Provides help methods 
 */
public class Help {
    
    /**
     * Tooltip used to show help as user hovers or move over
     * on objects widgets
     */
    private final Tooltip tooltip;

    /**
     * Constructor of the class.
     * <p>
     * Creates the tooltip shared by all the controls.
     */
    Help(){
        this.tooltip = new Tooltip();
    }
    
    /**
     * Method to actually set the tooltip text and shows it to
     * the user. When no text matches the selection, the tooltip
     * keeps its previous text.
     * @param control control receiving the tooltip
     * @param tip SelectedTip enumeration
     * @param type query type, only the first one is used for {@code TEXT_QUERY_DB}
     */
    public void setTooltip(Control control, SelectedTip tip, Global.QueryDBType... type ){
        
        // The text stays null when no case below matches, which keeps the tooltip's previous text.
        String tooltipText=null;
        
        switch(tip){
            case QUERY_LABEL:
                tooltipText="Please, select a filter first.";
                break;
            case DATASET:
                tooltipText="Select the whole database or a single dataset.";
                break;
            case TEXT_QUERY_DB: 
                // type must hold at least one element when tip is TEXT_QUERY_DB, or indexing
                // throws ArrayIndexOutOfBoundsException; a null first element throws
                // NullPointerException in the switch.
                switch(type[0]){
                    case NAME:
                        tooltipText="Type in the substance name or part of it, case is not relevant."
                        + System.lineSeparator()
                        + "Valid examples are 1-nitropentane or nitropentane.";
                        break;                
                    case MOL_FORMULA:
                        tooltipText="Type in the empirical formulae . Valid examples are C6H12 or CH4N2.";
                        break;                
                    case CAS:
                        tooltipText="CAS empty numbers means \"all\"."
                        + System.lineSeparator()
                        + "E.g. -9-10 means that all CAS ending with *-*9-10"
                        + System.lineSeparator()
                        + " and *-9*-10 are selected.";
                        break;                
                    case SMILES_DATASET:
                        tooltipText="Type in the smiles SMILES as provided by the database (fastest parsing).";
                        break;                    
                    case SMILES_PUB_EPI:
                        tooltipText="Type in the smiles using the format of Pubchem or EPI suite (slowest parsing).";
                        break;
                    // NONE has no hint, so with that query type the tooltip keeps whatever text it
                    // had before.
                    default: break;
                }
                break;            
            case SUBMIT_QUERY:
                tooltipText="Press to submit the query or press Enter in the query text field.";
                break; 
            case RESET_QUERY:                
                tooltipText="Press to reset the query.";
                break; 
            case EXPORT_DATASET:                
                tooltipText="Press to export the molecular "
                        + System.lineSeparator()
                        + "structure files available in this dataset.";
                break; 
        }
        
        // Only change the shared text when a hint was chosen, so an unmatched case leaves the
        // earlier text in place rather than an empty tooltip.
        if (tooltipText != null) {
            tooltip.setText(tooltipText);
        }
        // The same Tooltip instance is attached to every control, so setting the text for one
        // control also changes what every other control using this Help shows.
        control.setTooltip(tooltip);
    }   
    
    /**
     * Enumeration that provides the list of options available when 
     * hovering or moving over widgets and controls. A tooltip 
     * helping the user with information is shown for each of
     * the enumeration values.
     */
    enum SelectedTip {        
        /**
         * Shows the tip for the {@link DatasetOption}
         * combo-box in the LeftPane class
         */
        DATASET,
        /**
         * Shows the tip for the {@code #queryLabel} inner widget
         * in the LeftPane class
         */
        QUERY_LABEL,
        /**
         * Shows the tip for the {@code #queryTextField} inner widget
         * in the LeftPane class
         */
        TEXT_QUERY_DB,
        /**
         * Shows the tip for the {@code #submitQuery} inner widget
         * in the LeftPane class
         */
        SUBMIT_QUERY,
        /**
         * Shows the tip for the {@code #resetQuery} inner widget
         * in the LeftPane class
         */
        RESET_QUERY,
        /**
         * Shows the tip for the {@code #exportButton} inner widget
         * in the LeftPane class
         */
        EXPORT_DATASET;
    }  
    
}
