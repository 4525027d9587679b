package synorel;

/**
 * The controller is responsible connecting the programs GUI to its model. i.e. the controller is responsible for
 * the behavior of the view when triggered by user input.
 */
public class Controller {
    private final View view;

    /**
     * Instantiates the controller object and assigns it to the private class field via the parameter. The method also
     * calls the hookupEvents method which initialises various GUI event listeners
     *
     * @param view the view object
     */
    Controller(View view) {
        this.view = view;
        hookupEvents();
    }

    /**
     * This method contains various event listeners which allow the GUI interface to respond to user input
     */
    private void hookupEvents() {
        //control the behaviour of that 3D molecule carousel
        view.getTabPane().getSelectionModel().selectedItemProperty().addListener((ov, oldTab, newTab) -> {
                    // The animation runs only while the database tab is shown and stops on any
                    // other tab.
                    if (newTab.getText().compareTo(view.getViewDB().getTab().getText()) == 0) {
                        view.getViewDB().getMolecule3D().start3DMoleculeAnimation();
                    } else {
                        view.getViewDB().getMolecule3D().stop3DMoleculeAnimation();
                    }
                }
        );

    }
}
