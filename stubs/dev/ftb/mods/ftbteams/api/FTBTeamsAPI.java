// Host stand-in: plain replacement for the FTB Teams mod's API entry point; only the members this mod calls.
// FTB Teams is another mod that no registry serves. A server without it never reaches this class,
// because ModList does not list "ftbteams"; a test that lists it gets this small in-memory manager.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API;
    }

    public static final class API {
        private final TeamManager manager = new TeamManager();

        public boolean isManagerLoaded() {
            return true;
        }

        public TeamManager getManager() {
            return manager;
        }
    }
}
