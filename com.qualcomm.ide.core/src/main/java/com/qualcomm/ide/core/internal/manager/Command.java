/*
 * Mutable description of one command to execute. It holds a working directory, executable name,
 * arguments, a list of environment variables, a mode, stage and index numbers, a name, flags and a
 * default marker. Callers fill it through setters. The environment list is handed out and replaced
 * by reference, not copied.
 */
package com.qualcomm.ide.core.internal.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Command {

    List<EnvironmentVariable> envs;

    String mode;

    String working_directory;

    String command_name;

    String command_args;

    int stage = 0;

    int index = 0;

    String name;

    int flags;

    boolean isDefaultCommand;

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Starts with empty strings for directory, name and arguments, an empty environment list and
     * mode "run". Name stays null, and stage, index and flags stay 0.
     */
    public Command() {
        super();
        working_directory = "";
        command_name = "";
        command_args = "";
        envs = new ArrayList<EnvironmentVariable>();
        mode = "run";
    }

    public String getWorking_directory() {
        return working_directory;
    }

    public void setWorking_directory(String working_directory) {
        this.working_directory = working_directory;
    }

    public String getCommand_name() {
        return command_name;
    }

    public void setCommand_name(String command_name) {
        this.command_name = command_name;
    }

    public String getCommand_args() {
        return command_args;
    }

    public void setCommand_args(String command_args) {
        this.command_args = command_args;
    }

    public List<EnvironmentVariable> getEnvs() {
        return envs;
    }

    public void addEnv(EnvironmentVariable env) {
        envs.add(env);
    }

    public void clearEnv() {
        envs.clear();
    }

    /**
     * Removes every entry whose name equals the given name, using the iterator so the list can
     * shrink during the loop. Null entries are skipped, and a null name removes nothing.
     */
    public void removeEnv(String name, String value) {
        // remove the variables with the given name
        Iterator<EnvironmentVariable> it = envs.iterator();
        while (it.hasNext()) {
            EnvironmentVariable env = it.next();
            if (env != null && name != null && name.equals(env.getName())) {
                it.remove();
            }
        }
    }

    /**
     * Stores the given list itself, so later addEnv, clearEnv and removeEnv calls change the
     * caller's list.
     */
    public void setEnvs(List<EnvironmentVariable> envs) {
        this.envs = envs;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefaultCommand() {
        return isDefaultCommand;
    }

    public void setDefaultCommand(boolean isDefaultCommand) {
        this.isDefaultCommand = isDefaultCommand;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getMode() {
        return mode;
    }

    /**
     * A null, empty or whitespace-only mode is ignored, and the previous mode (initially "run") is
     * kept.
     */
    public void setMode(String mode) {
        if (mode != null && mode.trim().length() > 0) {
            this.mode = mode;
        }
    }
}
