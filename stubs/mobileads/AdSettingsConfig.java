// Stand-in for the ads SDK's request settings; it carries nothing.
package mobileads;

public class AdSettingsConfig {
}
