/*
 * Builds the window's menu bar from standard workbench actions and contribution items: File, Edit,
 * Navigate, Search, Project, Window and Help, with an additions slot between Project and Window.
 * makeActions only records the window. Each action is created, labelled and registered by action()
 * when fillMenuBar builds its menu, so the menus depend on makeActions having run first. Group
 * markers and named separators in each menu give other plug-ins fixed places to add items.
 */
package com.qualcomm.ide.application;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.ide.IDEActionFactory;

/**
 * Builds the menus of the Hexagon IDE window: File, Edit, Navigate, Search, Project, Window
 * and Help, labelled from the QualcommIDEActionBarAdvisor messages.
 */
public class QualcommIDEActionBarAdvisor extends ActionBarAdvisor {

    /**
     * Set by makeActions and needed by every factory call; the workbench calls makeActions before
     * fillMenuBar.
     */
    private IWorkbenchWindow window;

    public QualcommIDEActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    /**
     * Creates a workbench action, gives it its label and registers it for key bindings and
     * disposal.
     */
    private IWorkbenchAction action(ActionFactory factory, String label) {
        // A new action is created on every call, so each menu entry has its own instance bound to
        // the window.
        IWorkbenchAction action = factory.create(window);
        // A null label keeps the text the factory gives the action, as for the Project menu
        // entries and Intro.
        if (label != null) {
            action.setText(label);
        }
        register(action);
        return action;
    }

    @Override
    protected void makeActions(IWorkbenchWindow workbenchWindow) {
        window = workbenchWindow;
    }

    @Override
    protected void fillMenuBar(IMenuManager menuBar) {
        // The order of these adds is the order of the menus on the bar.
        menuBar.add(createFileMenu());
        menuBar.add(createEditMenu());
        menuBar.add(createNavigateMenu());
        menuBar.add(createSearchMenu());
        menuBar.add(createProjectMenu());
        // Top-level menus contributed by plug-ins land in this slot, so they appear after Project
        // and before Window and Help.
        menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        menuBar.add(createWindowMenu());
        menuBar.add(createHelpMenu());
    }

    private MenuManager createFileMenu() {
        // The M_FILE id is the path plug-ins use to contribute into this menu; the other menus
        // likewise use the standard workbench ids.
        MenuManager menu = new MenuManager(Messages.QualcommIDEActionBarAdvisor_FILE_MENU_MANAGER,
                IWorkbenchActionConstants.M_FILE);
        MenuManager newMenu = new MenuManager(Messages.QualcommIDEActionBarAdvisor_NEW,
                Messages.QualcommIDEActionBarAdvisor_NEW_ID);
        // The New submenu lists the new-wizard shortcuts of the current perspective.
        newMenu.add(ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(window));
        menu.add(newMenu);
        // Slot for contributions right after New.
        menu.add(new GroupMarker(IWorkbenchActionConstants.NEW_EXT));
        menu.add(new Separator());
        menu.add(action(ActionFactory.CLOSE, Messages.QualcommIDEActionBarAdvisor_CLOSE));
        menu.add(action(ActionFactory.CLOSE_ALL, Messages.QualcommIDEActionBarAdvisor_CLOSE_ALL));
        menu.add(new Separator());
        menu.add(action(ActionFactory.SAVE, Messages.QualcommIDEActionBarAdvisor_SAVE_FILE));
        menu.add(action(ActionFactory.SAVE_AS, Messages.QualcommIDEActionBarAdvisor_SAVE_FILE_AS));
        menu.add(action(ActionFactory.SAVE_ALL, Messages.QualcommIDEActionBarAdvisor_SAVE_ALL));
        menu.add(action(ActionFactory.REVERT, Messages.QualcommIDEActionBarAdvisor_REVERT));
        menu.add(new Separator());
        menu.add(action(ActionFactory.MOVE, Messages.QualcommIDEActionBarAdvisor_MOVE));
        menu.add(action(ActionFactory.RENAME, Messages.QualcommIDEActionBarAdvisor_RENAME));
        menu.add(action(ActionFactory.REFRESH, Messages.QualcommIDEActionBarAdvisor_REFRESH));
        menu.add(new Separator());
        // Print alone gets a tooltip as well as a label, so it is held in a variable before being
        // added.
        IWorkbenchAction print = action(ActionFactory.PRINT, Messages.Workbench_print);
        print.setToolTipText(Messages.Workbench_printToolTip);
        menu.add(print);
        menu.add(new Separator());
        menu.add(action(ActionFactory.IMPORT, Messages.QualcommIDEActionBarAdvisor_IMPORT_FROM_DISK));
        menu.add(action(ActionFactory.EXPORT, Messages.QualcommIDEActionBarAdvisor_EXPORT));
        menu.add(new Separator());
        menu.add(action(ActionFactory.PROPERTIES, Messages.QualcommIDEActionBarAdvisor_PROPERTIES));
        // Slot for the most-recently-used file entries, placed before Quit.
        menu.add(new GroupMarker(IWorkbenchActionConstants.MRU));
        menu.add(new Separator());
        menu.add(action(ActionFactory.QUIT, Messages.QualcommIDEActionBarAdvisor_QUIT));
        // Marks the end of the File menu, for contributions that must come after Quit.
        menu.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));
        return menu;
    }

    private MenuManager createEditMenu() {
        MenuManager menu = new MenuManager(Messages.QualcommIDEActionBarAdvisor_EDIT_MENU_MANAGER,
                IWorkbenchActionConstants.M_EDIT);
        menu.add(action(ActionFactory.UNDO, Messages.QualcommIDEActionBarAdvisor_UNDO));
        menu.add(action(ActionFactory.REDO, Messages.QualcommIDEActionBarAdvisor_REDO));
        menu.add(new Separator());
        // Cut, Copy, Paste and Delete are retargetable actions that the active part handles.
        menu.add(action(ActionFactory.CUT, Messages.QualcommIDEActionBarAdvisor_CUT));
        menu.add(action(ActionFactory.COPY, Messages.QualcommIDEActionBarAdvisor_COPY));
        menu.add(action(ActionFactory.PASTE, Messages.QualcommIDEActionBarAdvisor_PASTE));
        menu.add(new Separator());
        menu.add(action(ActionFactory.DELETE, Messages.QualcommIDEActionBarAdvisor_DELETE));
        menu.add(action(ActionFactory.SELECT_ALL, Messages.QualcommIDEActionBarAdvisor_SELECT_ALL));
        menu.add(new Separator());
        menu.add(action(ActionFactory.FIND, Messages.QualcommIDEActionBarAdvisor_FIND_TEXT));
        // Slot right after Find for further find actions.
        menu.add(new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
        menu.add(action(IDEActionFactory.BOOKMARK, Messages.QualcommIDEActionBarAdvisor_Add_Bookmark));
        // Each menu ends with MB_ADDITIONS, so contributions without a specific group go last.
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        return menu;
    }

    private MenuManager createNavigateMenu() {
        MenuManager menu = new MenuManager(Messages.QualcommIDEActionBarAdvisor_NAVIGATE_MENU_MANAGER,
                IWorkbenchActionConstants.M_NAVIGATE);
        // The Go To submenu holds Back and Forward and is added after Go Into.
        MenuManager goTo = new MenuManager(Messages.QualcommIDEActionBarAdvisor_GO_TO_MENU_MANAGER,
                IWorkbenchActionConstants.GO_TO);
        goTo.add(action(ActionFactory.BACK, Messages.QualcommIDEActionBarAdvisor_BACK));
        goTo.add(action(ActionFactory.FORWARD, Messages.QualcommIDEActionBarAdvisor_FORWARD));
        menu.add(action(ActionFactory.GO_INTO, Messages.QualcommIDEActionBarAdvisor_GO_INTO));
        menu.add(goTo);
        menu.add(new Separator());
        // Show In submenu, whose label and id both come from the message class; it is filled with
        // the views that can show the current selection.
        MenuManager showIn = new MenuManager(Messages.QualcommIDEActionBarAdvisor_SHOWN_IN_LABEL,
                Messages.QualcommIDEActionBarAdvisor_SHOW_IN_MENU_MANAGER);
        showIn.add(ContributionItemFactory.VIEWS_SHOW_IN.create(window));
        menu.add(showIn);
        menu.add(new Separator());
        menu.add(action(ActionFactory.NEXT, Messages.QualcommIDEActionBarAdvisor_NEXT_ANNOTATION));
        menu.add(action(ActionFactory.PREVIOUS, Messages.QualcommIDEActionBarAdvisor_PREVIOUS_ANNOTATION));
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        return menu;
    }

    private MenuManager createSearchMenu() {
        // org.eclipse.search contributes its actions to this menu
        MenuManager menu = new MenuManager(Messages.QualcommIDEActionBarAdvisor_SEARCH, "org.eclipse.search.menu"); //$NON-NLS-1$
        // Named separators act as group ids that search contributions refer to; their order here
        // fixes the order of those groups in the menu.
        menu.add(new Separator("internalDialogGroup")); //$NON-NLS-1$
        menu.add(new Separator("dialogGroup")); //$NON-NLS-1$
        menu.add(new Separator("fileSearchContextMenuActionsGroup")); //$NON-NLS-1$
        menu.add(new Separator("contextMenuActionsGroup")); //$NON-NLS-1$
        menu.add(new Separator("occurencesActionsGroup")); //$NON-NLS-1$
        menu.add(new Separator("extraSearchGroup")); //$NON-NLS-1$
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        return menu;
    }

    private MenuManager createProjectMenu() {
        MenuManager menu = new MenuManager(Messages.QualcommIDEActionBarAdvisor_PROJECT__MENU_MANAGER,
                IWorkbenchActionConstants.M_PROJECT);
        menu.add(action(IDEActionFactory.OPEN_PROJECT, null));
        menu.add(action(IDEActionFactory.CLOSE_PROJECT, null));
        menu.add(new Separator());
        menu.add(action(IDEActionFactory.BUILD_PROJECT, null));
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        return menu;
    }

    private MenuManager createWindowMenu() {
        MenuManager menu = new MenuManager(Messages.QualcommIDEActionBarAdvisor_WINDOW_MENU_MANAGER,
                IWorkbenchActionConstants.M_WINDOW);
        // New Window opens a second workbench window; New Editor opens another editor on the
        // active input.
        menu.add(action(ActionFactory.OPEN_NEW_WINDOW, Messages.QualcommIDEActionBarAdvisor_NEW_WINDOW));
        menu.add(action(ActionFactory.NEW_EDITOR, Messages.QualcommIDEActionBarAdvisor_NEW_EDITOR));
        menu.add(new Separator());
        // "openPerspective" is the id of the submenu that lists the window's perspective
        // shortcuts.
        MenuManager perspectives = new MenuManager(Messages.QualcommIDEActionBarAdvisor_OPEN_PERSPECTIVE,
                "openPerspective"); //$NON-NLS-1$
        perspectives.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
        menu.add(perspectives);
        MenuManager views = new MenuManager(Messages.QualcommIDEActionBarAdvisor_SHOW_VIEW_LABEL,
                Messages.QualcommIDEActionBarAdvisor_SHOW_VIEW);
        // Show View lists the view shortcuts of the current perspective.
        IContributionItem viewList = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
        views.add(viewList);
        menu.add(views);
        menu.add(new Separator());
        menu.add(action(ActionFactory.SAVE_PERSPECTIVE, Messages.QualcommIDEActionBarAdvisor_SAVE_PERSPECTIVE));
        menu.add(action(ActionFactory.RESET_PERSPECTIVE, Messages.QualcommIDEActionBarAdvisor_RESET_PERSPECTIVE));
        menu.add(action(ActionFactory.CLOSE_PERSPECTIVE, Messages.QualcommIDEActionBarAdvisor_CLOSE_PERSPECTIVE));
        menu.add(action(ActionFactory.CLOSE_ALL_PERSPECTIVES,
                Messages.QualcommIDEActionBarAdvisor_CLOSE_ALL_PERSPECTIVE));
        menu.add(new Separator());
        menu.add(action(ActionFactory.PREFERENCES, Messages.QualcommIDEActionBarAdvisor_PREFERENCES));
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        return menu;
    }

    private MenuManager createHelpMenu() {
        MenuManager menu = new MenuManager(Messages.QualcommIDEActionBarAdvisor_HELP_MENU_MANAGER,
                IWorkbenchActionConstants.M_HELP);
        // Intro keeps the factory's label, since null is passed.
        menu.add(action(ActionFactory.INTRO, null));
        menu.add(action(ActionFactory.HELP_CONTENTS, Messages.QualcommIDEActionBarAdvisor_HELP_CONTENTS));
        menu.add(action(ActionFactory.DYNAMIC_HELP, Messages.QualcommIDEActionBarAdvisor_DYNAMIC_HELP));
        // Contributed help items go above the separator, which keeps About as the final item.
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        menu.add(new Separator());
        menu.add(action(ActionFactory.ABOUT, Messages.QualcommIDEActionBarAdvisor_ABOUT_HEXAGON_IDE));
        return menu;
    }
}
