/** Test-only class that is no NPlugin; NPluginHostTest packs it into a .plg of the bin folder. */
public class NoTestPlugin {}
