/*
 * Holds one shared IContributionDSNameMappings instance. On first request it is created as a
 * ContributionDSNameMappings, unless one was set beforehand.
 */
package com.peldelia.ext.common.connection.datasource;

import com.peldelia.common.connection.impl.datasource.ContributionDSNameMappings;

public final class ContributionDSNameMappingsProvider {

  private static IContributionDSNameMappings contributionDSMappings;

  public static IContributionDSNameMappings getContributionDSMappings() {
    if (contributionDSMappings == null) {
      contributionDSMappings = new ContributionDSNameMappings();
    }

    return contributionDSMappings;
  }

  /**
   * Replaces the shared instance; passing null makes the next get create a fresh default.
   */
  public static void setContributionDSMappings(IContributionDSNameMappings contributionDSMappings) {
    ContributionDSNameMappingsProvider.contributionDSMappings = contributionDSMappings;
  }
}
