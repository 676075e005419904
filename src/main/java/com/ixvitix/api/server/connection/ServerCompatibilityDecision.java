package com.ixvitix.api.server.connection;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * File: ServerCompatibilityDecision.java<br><br>
 *
 * Compatibility decision made when discovering a server.
 * This includes a decision action (continue, abort or error) and a
 * list of problem types which were found upon discovering
 * the server during connecting.
 */
public class ServerCompatibilityDecision {
    public enum DecisionAction {
        CONTINUE,
        ABORT,
        ERROR
    }

    /**
     * One instance is shared: action CONTINUE with an empty problem set. It can be shared because
     * the set cannot be modified.
     */
    public static final ServerCompatibilityDecision NO_PROBLEMS_DECISION =
            new ServerCompatibilityDecision(DecisionAction.CONTINUE, Collections.emptyList());

    private final DecisionAction action;
    private final Set<ServerCompatibilityProblem> problemTypes;

    public ServerCompatibilityDecision(DecisionAction action, Collection<? extends ServerCompatibilityProblem> problemTypes) {
        this.action = action;
        // The copy removes duplicates and keeps first-seen order. Later changes to the caller's
        // collection do not show here. A null collection throws NullPointerException, but a null
        // action is accepted.
        this.problemTypes = Collections.unmodifiableSet(new LinkedHashSet<>(problemTypes));
    }

    public DecisionAction getAction() {
        return action;
    }

    public Set<ServerCompatibilityProblem> getProblemTypes() {
        return problemTypes;
    }

    /**
     * Returns a new array on each call, in the same order as the set.
     */
    public ServerCompatibilityProblem[] getProblemTypeArray() {
        ServerCompatibilityProblem[] array = new ServerCompatibilityProblem[problemTypes.size()];
        problemTypes.toArray(array);
        return array;
    }

    public boolean hasAnyProblems() {
        return !problemTypes.isEmpty();
    }

    public boolean hasProblemType(ServerCompatibilityProblem problemType) {
        return problemTypes.contains(problemType);
    }
}
