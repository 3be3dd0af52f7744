/*
 * Stand-in for the host platform's Account (data center): plain fields behind the getters.
 */
package kd.bos.dc.api.model;

import java.util.ArrayList;
import java.util.List;

public class Account {
    public String tenantId, accountId, accountName, accountNumber, version, eid, yzjUrl, ssoPlugin, yzjWeb,
            yzjOrgNo, userSourceTypeOutput, keyFile;
    public boolean isDefault;
    public List<DBInstance> dbInstanceList = new ArrayList<>();

    public String getTenantId() { return tenantId; }
    public String getAccountId() { return accountId; }
    public String getAccountName() { return accountName; }
    public String getAccountNumber() { return accountNumber; }
    public boolean isDefault() { return isDefault; }
    public String getVersion() { return version; }
    public String getEid() { return eid; }
    public String getYzjUrl() { return yzjUrl; }
    public String getSsoPlugin() { return ssoPlugin; }
    public String getYzjWeb() { return yzjWeb; }
    public String getYzjOrgNo() { return yzjOrgNo; }
    public String getUserSourceTypeOutput() { return userSourceTypeOutput; }
    public String getKeyFile() { return keyFile; }
    public List<DBInstance> getDBInstanceList() { return dbInstanceList; }
}
