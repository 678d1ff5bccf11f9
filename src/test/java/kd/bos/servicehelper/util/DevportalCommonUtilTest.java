/*
 * Checks the code-management settings that DevportalCommonUtil reads for the org set on the
 * thread's RequestContext. Four app parameters are inserted once for one org, under one app id and
 * view type, while a second org has none and is expected to fall back to svn, no git URL and no
 * parallel git. With env.type set to Production, the stored git setting is expected to read as
 * none.
 */
package kd.bos.servicehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DevportalCommonUtilTest {

	private static final long GIT_ORG = 101L;

	private static final long EMPTY_ORG = 102L;

	@BeforeClass
	public static void insertParams() throws Exception {
		try (Connection conn = DB.getConnection(DBRoute.of("sys"));
				PreparedStatement stmt = conn.prepareStatement(
						"insert into t_bas_appparam values ('83bfebc800003dac', ?, '15', ?, ?)")) {
			String[][] rows = { { "combo_mng_type", "git" }, { "git_url", "https://git.example/ide.git" },
					{ "svn_url", "svn://svn.example/ide" }, { "git_multiparallel", "TRUE" } };
			for (String[] row : rows) {
				stmt.setLong(1, GIT_ORG);
				stmt.setString(2, row[0]);
				stmt.setString(3, row[1]);
				stmt.executeUpdate();
			}
		}
	}

	@After
	public void resetEnv() {
		// Clears the Production setting so it does not carry into tests that run after this one.
		System.clearProperty("env.type");
	}

	@Test
	public void readsGitSettingsOfTheContextOrg() {
		RequestContext.get().setOrgId(GIT_ORG);
		assertEquals("git", DevportalCommonUtil.getCodeManageType());
		assertEquals("https://git.example/ide.git", DevportalCommonUtil.getGitCommonRemoteUrl());
		assertEquals("svn://svn.example/ide", DevportalCommonUtil.getSvnCommonRemoteUrl());
		// The stored value is TRUE in capitals and is expected to read as true.
		assertTrue(DevportalCommonUtil.isGitMultiParallel());
	}

	@Test
	public void missingSettingsMeanSvnAndNoParallelGit() {
		RequestContext.get().setOrgId(EMPTY_ORG);
		assertEquals("svn", DevportalCommonUtil.getCodeManageType());
		assertNull(DevportalCommonUtil.getGitCommonRemoteUrl());
		assertFalse(DevportalCommonUtil.isGitMultiParallel());
	}

	@Test
	public void productionHasNoCodeManagement() {
		System.setProperty("env.type", "Production");
		RequestContext.get().setOrgId(GIT_ORG);
		assertEquals("none", DevportalCommonUtil.getCodeManageType());
	}
}
