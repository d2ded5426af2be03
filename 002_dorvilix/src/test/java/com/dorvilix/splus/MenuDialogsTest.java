package com.dorvilix.splus;

import static org.junit.Assert.*;

import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.splus.graph.GraphColorsDialog;
import com.dorvilix.splus.graph.GraphFrame;
import com.dorvilix.splus.util.ClassUtilities;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Assume;
import org.junit.Test;

/**
 * Walks the main menu bar: every "D:" item's class must open as a dialog, and every statistics or
 * graph dialog must send its engine call, `[name <- ]menuXxx(...)`, through the query handler, for
 * a menu* function that the engine stand-in's menu package (stubs/engine/R/menu) defines.
 * Dialogs need a display: under CI this runs inside xvfb-run, and is skipped when headless.
 */
public class MenuDialogsTest {

    static final Pattern CALL = Pattern.compile("(?s)([A-Za-z.][A-Za-z0-9._]* <- )?(menu[A-Za-z0-9]+)\\(.*\\)\n");

    /** Records dialog commands; data queries (column and data set lists) get an empty answer. */
    static class RecordingHandler implements SplusEngineQueryHandler {
        final List<String> commands = new ArrayList<String>();

        public void writeEngineOutput(String text, boolean errorText) {
        }

        public SplusDataResult processDataQuery(String why) {
            return new SplusStringDataResult("character", "", null, "", new String[0]);
        }

        public SplusDataResult processDataQuery(String why, int fieldWidth) {
            return processDataQuery(why);
        }

        public void processDialogCommand(String commandLine) {
            commands.add(commandLine);
        }
    }

    static void collect(Component c, List<String> out) {
        if (c instanceof JMenu) {
            for (Component child : ((JMenu) c).getMenuComponents())
                collect(child, out);
        } else if (c instanceof JMenuItem) {
            String command = ((JMenuItem) c).getActionCommand();
            if (command != null && command.startsWith("D:"))
                out.add(command.substring(2));
        }
    }

    @Test
    public void everyMenuDialogOpensAndBuildsItsEngineCall() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        String menuR = "";
        for (File f : new File("../stubs/engine/R/menu/R").listFiles())
            menuR += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);

        SplusMainMenuBar bar = new SplusMainMenuBar(e -> { }, new WindowArranger(new JDesktopPane()));
        List<String> classes = new ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++)
            collect(bar.getMenu(i), classes);
        assertTrue(classes.toString(), classes.size() > 90);

        RecordingHandler handler = new RecordingHandler();
        SplusSystem.setEngineQueryHandler(handler);
        List<String> failures = new ArrayList<String>();
        Map<String, String> calls = new HashMap<String, String>();
        try {
            for (String name : classes) {
                // As SplusMainActionListener.handleAction: graph colours only in legacy graphics mode.
                if (name.equals(GraphColorsDialog.class.getName()) && !GraphFrame.isLegacyGraphicsMode())
                    continue;
                JDialog dialog;
                try {
                    dialog = (JDialog) ClassUtilities.getClassForName(name).getConstructor().newInstance();
                } catch (Throwable t) {
                    failures.add(name + ": " + t);
                    continue;
                }
                if (dialog instanceof SplusDialog && name.contains("dlg.")) {
                    handler.commands.clear();
                    ((SplusDialog) dialog).sendCommand();
                    String call = handler.commands.isEmpty() ? "(none)" : handler.commands.get(0);
                    calls.put(name.substring(name.lastIndexOf('.') + 1), call);
                    Matcher m = CALL.matcher(call);
                    if (!m.matches())
                        failures.add(name + " sent " + call);
                    else if (!menuR.contains("\"" + m.group(2) + "\"") && !menuR.contains(m.group(2) + " <- function"))
                        failures.add(name + ": the menu package lacks " + m.group(2));
                }
                dialog.dispose();
            }
        } finally {
            SplusSystem.setEngineQueryHandler(null);
        }
        assertTrue(failures.toString(), failures.isEmpty());
        // The default family, gaussian, is fitted with its own link, not poisson's log.
        for (String glm : new String[] { "GeneralizedLinearModelDialog", "GeneralizedAdditiveModelDialog" })
            assertTrue(calls.get(glm), calls.get(glm).contains("link = identity,"));
    }

    /** The Uniform distribution's first parameter, min, reaches the call as QQMathPlotDialog sets it up. */
    @Test
    public void distributionParametersReachTheCall() {
        SplusDistributionComboBox distType = new SplusDistributionComboBox();
        SplusDistributionParameterGroup group = new SplusDistributionParameterGroup(distType);
        group.setValues(new String[] { "0", "1", "0", "1", "0", "1", "", "", "", "", "", "", "", "", "" });
        SplusFunctionInfo info = new SplusFunctionInfo("menuQqmath");
        info.add(distType, "distribution", true);
        group.registerControls(info);
        distType.setValue("uniform");
        assertTrue(info.getFunctionCall(), info.getFunctionCall().contains("min = 0, max = 1"));
    }
}
