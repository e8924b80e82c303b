-- DocSafe schema, step 1: run by DocSafeInitServlet.upgrade() at start.
-- The loader joins trimmed lines with a space and runs a statement when a line ends
-- with ";", so lines break only after a comma or a parenthesis, and comments stand on
-- lines of their own.
-- Columns are named like the fields of the Hibernate entities; primitive fields are NOT NULL.
-- sm_syslog, the check_table of upgrade.properties, is created last, at the end of data.sql.

-- Users, departments, roles, menus, codes
CREATE TABLE sm_user (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
username VARCHAR(255) UNIQUE,
password VARCHAR(255),
userdesc VARCHAR(255),
email VARCHAR(255),
miji VARCHAR(255),
swdmjkz BIT(1) NOT NULL DEFAULT b'0',
swdqqkz BIT(1) NOT NULL DEFAULT b'0',
wjwf BIT(1) NOT NULL DEFAULT b'0',
wjjm BIT(1) NOT NULL DEFAULT b'0',
lxsq BIT(1) NOT NULL DEFAULT b'0',
cjwf BIT(1) NOT NULL DEFAULT b'0',
cjjm BIT(1) NOT NULL DEFAULT b'0',
wjdj BIT(1) NOT NULL DEFAULT b'0',
wjsq BIT(1) NOT NULL DEFAULT b'0',
sqwdfwxz VARCHAR(255),
djwdfwxz VARCHAR(255),
share VARCHAR(255),
roleid BIGINT NOT NULL DEFAULT 0,
deptid BIGINT,
useruuid VARCHAR(38),
applyresultmessageVer VARCHAR(255),
approvalmessageVer VARCHAR(255),
userkey VARCHAR(255),
flowid BIGINT,
source VARCHAR(255),
loginname VARCHAR(255),
uSNCreated VARCHAR(255)
);
CREATE TABLE sm_department (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255),
code VARCHAR(255),
parentID BIGINT,
share VARCHAR(255),
uuid VARCHAR(38),
deptkey VARCHAR(255),
flowid BIGINT,
source INT,
uSNCreated VARCHAR(255)
);
CREATE TABLE sm_userdept (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
userid BIGINT,
deptid BIGINT
);
CREATE TABLE sm_role (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
rolename VARCHAR(255)
);
CREATE TABLE sm_rolepermission (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
roleid BIGINT,
permissionid VARCHAR(255)
);
CREATE TABLE sm_menu (
id VARCHAR(20) NOT NULL PRIMARY KEY,
name VARCHAR(255),
image VARCHAR(255),
orderno INT NOT NULL DEFAULT 0
);
CREATE TABLE sm_code (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
type VARCHAR(255),
code INT,
name VARCHAR(255)
);
CREATE TABLE sm_accountlock (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
username VARCHAR(255),
failcount INT NOT NULL DEFAULT 0,
locktime DATETIME
);
CREATE TABLE sm_machinelock (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
jxjbh VARCHAR(255),
ip VARCHAR(255),
locktime DATETIME
);
CREATE TABLE sm_license (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
content MEDIUMBLOB,
recordtime BIGINT
);

-- System settings, servers, synchronisation sources
CREATE TABLE sm_sysconfig (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
serverport VARCHAR(255),
keytype INT NOT NULL DEFAULT 0,
keyvalue VARCHAR(255),
needimagecode BIT(1) NOT NULL DEFAULT b'0',
loginfailenum INT NOT NULL DEFAULT 0,
loginfaileinterval INT NOT NULL DEFAULT 0,
isaddclient INT NOT NULL DEFAULT 0,
recordnumperpage INT NOT NULL DEFAULT 0,
pagevalidtime INT NOT NULL DEFAULT 0,
newusersecretlevel INT NOT NULL DEFAULT 0,
newdeptusersecretlevel INT NOT NULL DEFAULT 0,
newprocessperview VARCHAR(255),
passwordlength INT NOT NULL DEFAULT 0,
passwordsolid INT NOT NULL DEFAULT 0,
passwordchangetime INT NOT NULL DEFAULT 0,
ipmacmodify INT NOT NULL DEFAULT 0,
fileserverip VARCHAR(255),
fileserverport VARCHAR(255),
backupfiledelete INT NOT NULL DEFAULT 0,
filepath VARCHAR(255),
samefilenum INT NOT NULL DEFAULT 0,
fusername VARCHAR(255),
fpassword VARCHAR(255),
clientlistenerport VARCHAR(255),
clientauthenticat INT NOT NULL DEFAULT 0,
clientnotify INT NOT NULL DEFAULT 0,
leveltime INT NOT NULL DEFAULT 0,
safemodel BIT(1) NOT NULL DEFAULT b'0',
safemodelpassword VARCHAR(255),
archivetime DATETIME,
archiveperiodtype INT NOT NULL DEFAULT 0,
archiveperiod INT NOT NULL DEFAULT 0,
archivetype INT NOT NULL DEFAULT 0,
archivedeleteperiod INT NOT NULL DEFAULT 0,
doccontrolrule INT NOT NULL DEFAULT 0,
clipboardsize INT NOT NULL DEFAULT 0,
outlookdisableole BIT(1) NOT NULL DEFAULT b'0',
approvalfile BIT(1) NOT NULL DEFAULT b'0',
mustodmselect BIT(1) NOT NULL DEFAULT b'0',
hdcheck BIT(1) NOT NULL DEFAULT b'0',
offlineverno INT NOT NULL DEFAULT 0,
offlinevertype INT NOT NULL DEFAULT 0,
highsecretlevel INT NOT NULL DEFAULT 0,
ldapauto BIT(1) NOT NULL DEFAULT b'0',
ldapperiod INT NOT NULL DEFAULT 0,
ldapaddress VARCHAR(255),
ldapaccount VARCHAR(255),
ldappassword VARCHAR(255),
ldapdc VARCHAR(255),
ldapou VARCHAR(255),
ldaptime DATETIME
);
CREATE TABLE sm_server (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255),
ipaddress VARCHAR(255),
ismain BIT(1) NOT NULL DEFAULT b'0'
);
CREATE TABLE sm_specialsync (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255),
auto BIT(1) NOT NULL DEFAULT b'0',
address VARCHAR(255),
port INT,
dbname VARCHAR(255),
account VARCHAR(255),
password VARCHAR(255)
);
CREATE TABLE sm_iplimit (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
beginip VARCHAR(255),
endip VARCHAR(255)
);
CREATE TABLE sm_user_delete (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
username VARCHAR(255) UNIQUE,
password VARCHAR(255),
userdesc VARCHAR(255),
email VARCHAR(255),
miji VARCHAR(255),
swdmjkz BIT(1) NOT NULL DEFAULT b'0',
swdqqkz BIT(1) NOT NULL DEFAULT b'0',
wjwf BIT(1) NOT NULL DEFAULT b'0',
wjjm BIT(1) NOT NULL DEFAULT b'0',
lxsq BIT(1) NOT NULL DEFAULT b'0',
cjwf BIT(1) NOT NULL DEFAULT b'0',
cjjm BIT(1) NOT NULL DEFAULT b'0',
wjdj BIT(1) NOT NULL DEFAULT b'0',
wjsq BIT(1) NOT NULL DEFAULT b'0',
sqwdfwxz VARCHAR(255),
djwdfwxz VARCHAR(255),
share VARCHAR(255),
roleid BIGINT,
deptid BIGINT,
useruuid VARCHAR(255),
applyresultmessageVer VARCHAR(255),
approvalmessageVer VARCHAR(255),
userkey VARCHAR(255)
);

-- Computers
CREATE TABLE sm_computer (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
jxjbh VARCHAR(255),
zjzxzj DATETIME,
jxjm VARCHAR(255),
ip VARCHAR(255),
mac VARCHAR(255),
bqbh VARCHAR(255),
syr VARCHAR(255),
jqlx VARCHAR(255),
syxs VARCHAR(255),
xlh VARCHAR(255),
jqpp VARCHAR(255),
czxt VARCHAR(255),
cpu VARCHAR(255),
nc VARCHAR(255),
userid BIGINT,
status VARCHAR(255),
bindstatus VARCHAR(255),
ipmac VARCHAR(255),
ipmacdisplay VARCHAR(255),
policyid BIGINT,
flowid BIGINT,
clientver VARCHAR(255),
installtype VARCHAR(255)
);
CREATE TABLE sm_windowsuser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
machineid BIGINT,
userid BIGINT,
windowsusername VARCHAR(255),
ssid VARCHAR(255)
);
CREATE TABLE sm_accreditprocess (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
time DATETIME,
machineID VARCHAR(255),
name VARCHAR(255),
path VARCHAR(255),
filesize BIGINT,
fileversion VARCHAR(255),
hash VARCHAR(255),
audit VARCHAR(255),
status VARCHAR(255)
);
CREATE TABLE sm_movemed (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
uuid VARCHAR(255),
time DATETIME,
label VARCHAR(255),
serialno VARCHAR(255),
size BIGINT,
keeper VARCHAR(255),
dense INT,
type INT,
password VARCHAR(255),
depid VARCHAR(255)
);
CREATE TABLE sm_movemedcomputer (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
movemedid VARCHAR(255),
userid BIGINT
);

-- Protection policies (sm_policy and the tables keyed by its id)
CREATE TABLE sm_policy (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255),
docstatus BIT(1) NOT NULL DEFAULT b'0',
pcmodule BIT(1) NOT NULL DEFAULT b'0',
mumodule BIT(1) NOT NULL DEFAULT b'0',
basejcbh BIT(1) NOT NULL DEFAULT b'0',
basezcbbh BIT(1) NOT NULL DEFAULT b'0',
basewjbh BIT(1) NOT NULL DEFAULT b'0',
basemmyz BIT(1) NOT NULL DEFAULT b'0',
basemm VARCHAR(255),
basebbgx BIT(1) NOT NULL DEFAULT b'0',
basesjtb BIT(1) NOT NULL DEFAULT b'0',
doccommqyjmyq BIT(1) NOT NULL DEFAULT b'0',
doccommxstb BIT(1) NOT NULL DEFAULT b'0',
doccommxssx BIT(1) NOT NULL DEFAULT b'0',
doccommyjcd BIT(1) NOT NULL DEFAULT b'0',
doccommkzq BIT(1) NOT NULL DEFAULT b'0',
doccommpop BIT(1) NOT NULL DEFAULT b'0',
doccommjiamfa INT NOT NULL DEFAULT 0,
doccommjiemfa INT NOT NULL DEFAULT 0,
doccommplsc BIT(1) NOT NULL DEFAULT b'0',
doccommjmwjj BIT(1) NOT NULL DEFAULT b'0',
doccommjmrz INT NOT NULL DEFAULT 0,
doccommjmsj BIT(1) NOT NULL DEFAULT b'0',
doccommshdyzy BIT(1) NOT NULL DEFAULT b'0',
doccommydccjz BIT(1) NOT NULL DEFAULT b'0',
doclxsj INT NOT NULL DEFAULT 0,
doclxqx INT NOT NULL DEFAULT 0,
docemailcon BIT(1) NOT NULL DEFAULT b'0',
docemailrec BIT(1) NOT NULL DEFAULT b'0',
doclocalqy BIT(1) NOT NULL DEFAULT b'0',
docbackup INT NOT NULL DEFAULT 0,
docremoteqy BIT(1) NOT NULL DEFAULT b'0',
doczjjm BIT(1) NOT NULL DEFAULT b'0',
dochfjm BIT(1) NOT NULL DEFAULT b'0',
docsqjm BIT(1) NOT NULL DEFAULT b'0',
ipzd BIT(1) NOT NULL DEFAULT b'0',
ipbj BIT(1) NOT NULL DEFAULT b'0',
ipjz BIT(1) NOT NULL DEFAULT b'0',
enlocalbackup BIT(1) NOT NULL DEFAULT b'0',
enremotebackup BIT(1) NOT NULL DEFAULT b'0',
backopp INT NOT NULL DEFAULT 0,
freq INT NOT NULL DEFAULT 0,
history INT NOT NULL DEFAULT 0,
vpnchanel BIT(1) NOT NULL DEFAULT b'0',
enhash BIT(1) NOT NULL DEFAULT b'0',
gatewayqy BIT(1) NOT NULL DEFAULT b'0'
);
CREATE TABLE sm_policyver (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
mainVer VARCHAR(255),
verVer VARCHAR(255),
depVer VARCHAR(255),
authorizeaVer VARCHAR(255),
mailVer VARCHAR(255),
approvalVer VARCHAR(255),
processVer VARCHAR(255),
multiuserVer VARCHAR(255)
);
CREATE TABLE sm_process (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
procclass VARCHAR(255),
procdesc VARCHAR(255),
name VARCHAR(255),
insuff VARCHAR(255),
exsuff VARCHAR(255),
docperm VARCHAR(255),
inpath VARCHAR(255),
expath VARCHAR(255),
enhash BIT(1) NOT NULL DEFAULT b'0',
enopp VARCHAR(255),
antiinject BIT(1) NOT NULL DEFAULT b'0',
trustchild BIT(1) NOT NULL DEFAULT b'0',
type BIGINT,
policyid BIGINT
);
CREATE TABLE sm_subprocess (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
proc VARCHAR(255),
hash VARCHAR(255),
matchname VARCHAR(255),
processid BIGINT
);
CREATE TABLE sm_gatewaypolicy (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
sip VARCHAR(255),
gip VARCHAR(255),
sport INT NOT NULL DEFAULT 0,
gport INT NOT NULL DEFAULT 0,
descr VARCHAR(255),
policyid BIGINT
);
CREATE TABLE sm_movemedpolicy (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
open BIT(1) NOT NULL DEFAULT b'0',
inperm INT NOT NULL DEFAULT 0,
outperm INT NOT NULL DEFAULT 0,
log INT NOT NULL DEFAULT 0
);
CREATE TABLE sm_folder (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255),
type INT
);
CREATE TABLE sm_suff (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255),
type INT
);
CREATE TABLE sm_vpn (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
type INT,
beginip VARCHAR(255),
endip VARCHAR(255),
beginport INT,
endport INT
);
CREATE TABLE sm_gatewayprocess (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255)
);

-- Strategies, strategy groups and their assignment (policyid = sm_strategy.id)
CREATE TABLE sm_strategy (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255),
type VARCHAR(255),
sort VARCHAR(255),
module VARCHAR(255),
defaults VARCHAR(255)
);
CREATE TABLE sm_strategygroup (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255)
);
CREATE TABLE sm_strategygrouptostrategy (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
strategygroupid BIGINT,
strategyid BIGINT,
decryptProcess BIGINT
);
CREATE TABLE sm_strategygrouptodept (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
strategygroupid BIGINT,
deptcode VARCHAR(255)
);
CREATE TABLE sm_strategygrouptouser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
strategygroupid BIGINT,
userid BIGINT
);
CREATE TABLE sm_strategytodept (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
strategyid BIGINT,
deptcode VARCHAR(255),
decryptProcess BIGINT,
apply BIGINT
);
CREATE TABLE sm_strategytouser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
strategyid BIGINT,
userid BIGINT,
decryptProcess BIGINT,
apply BIGINT
);
CREATE TABLE sm_strategyauth (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
item VARCHAR(255),
type VARCHAR(255)
);
CREATE TABLE sm_strategyunencryptpath (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255)
);
CREATE TABLE sm_strategydocbackup (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
backopp INT NOT NULL DEFAULT 0,
freq INT NOT NULL DEFAULT 0,
history INT NOT NULL DEFAULT 0,
policyid BIGINT
);
CREATE TABLE sm_strategydocbackuppath (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255)
);
CREATE TABLE sm_strategydocbackupsuff (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255)
);
CREATE TABLE sm_strategyoleprocess (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255)
);
CREATE TABLE sm_strategywhiteantiprocess (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255)
);
CREATE TABLE sm_strategyhook2process (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255)
);
CREATE TABLE sm_strategyprocessstart2 (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255)
);
CREATE TABLE sm_strategyusbcopy (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
usbcopyencrypt BIT(1) NOT NULL DEFAULT b'0',
usbcopydecrypt BIT(1) NOT NULL DEFAULT b'0',
usbcopyhardencrypt BIT(1) NOT NULL DEFAULT b'0'
);
CREATE TABLE sm_strategyusbcopysuff (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255),
action INT
);
CREATE TABLE sm_strategydircopydir (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255),
action INT
);
CREATE TABLE sm_strategydircopysuff (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
name VARCHAR(255),
action INT
);
CREATE TABLE sm_strategyencryptprocess (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
procclass VARCHAR(255),
procdesc VARCHAR(255),
name TEXT,
insuff TEXT,
exsuff TEXT,
enopp VARCHAR(255),
antiinject BIT(1) NOT NULL DEFAULT b'0',
trustchild BIT(1) NOT NULL DEFAULT b'0',
allowdrop BIT(1) NOT NULL DEFAULT b'0',
renamemode BIT(1) NOT NULL DEFAULT b'0',
netctl BIT(1) NOT NULL DEFAULT b'0',
superprocess BIT(1) NOT NULL DEFAULT b'0',
nopecheck BIT(1) NOT NULL DEFAULT b'0',
encryptclip BIT(1) NOT NULL DEFAULT b'0',
compilemode BIT(1) NOT NULL DEFAULT b'0',
startspeed BIT(1) NOT NULL DEFAULT b'0',
safecheck BIT(1) NOT NULL DEFAULT b'0',
inpath TEXT,
expath TEXT,
subprocess TEXT,
specialpath TEXT,
windowsclass VARCHAR(255),
policyid BIGINT
);
CREATE TABLE sm_strategyfileguard (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255),
desiredaccess INT NOT NULL DEFAULT 0,
type INT NOT NULL DEFAULT 0,
policyid BIGINT
);
CREATE TABLE sm_strategygateway (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
entdi BIT(1) NOT NULL DEFAULT b'0',
policyid BIGINT
);
CREATE TABLE sm_strategygatewaypolicy (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
sip VARCHAR(255),
gip VARCHAR(255),
sport INT NOT NULL DEFAULT 0,
gport INT NOT NULL DEFAULT 0,
descr VARCHAR(255),
pass BIT(1) NOT NULL DEFAULT b'0',
policyid BIGINT
);
CREATE TABLE sm_strategygatewayprocess (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
processid BIGINT,
policyid BIGINT
);
CREATE TABLE sm_strategymdvpn (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
isserver BIT(1) NOT NULL DEFAULT b'0',
strongvpn BIT(1) NOT NULL DEFAULT b'0',
policyid BIGINT
);
CREATE TABLE sm_strategymdvpncontrol (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
beginip VARCHAR(255),
endip VARCHAR(255),
beginport INT,
endport INT,
mac VARCHAR(255),
policyid BIGINT
);
CREATE TABLE sm_strategymdvpnwhite (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
beginip VARCHAR(255),
endip VARCHAR(255),
beginport INT,
endport INT,
mac VARCHAR(255),
policyid BIGINT
);
CREATE TABLE sm_strategyserverbackup (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
policyid BIGINT,
fileserverip VARCHAR(255),
fileserverport VARCHAR(255),
fusername VARCHAR(255),
fpassword VARCHAR(255)
);
CREATE TABLE sm_strategyallencrypt (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
userid BIGINT,
action INT,
model INT,
suffs TEXT,
status INT,
valid BIGINT,
ver BIGINT
);
CREATE TABLE sm_strategyallencryptsufflist (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255)
);
CREATE TABLE sm_strategyallencryptsufflisttouser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
suffid BIGINT,
userid BIGINT
);

-- Print and mail control (rows per user or per department code)
CREATE TABLE sm_strategyprint (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
ctltype INT NOT NULL DEFAULT 0,
allowPrint BIT(1) NOT NULL DEFAULT b'0',
auditPrint BIT(1) NOT NULL DEFAULT b'0',
shadow BIT(1) NOT NULL DEFAULT b'0',
shadowtext VARCHAR(255),
userid BIGINT,
deptcode VARCHAR(255),
type BIGINT
);
CREATE TABLE sm_strategyprintlist (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
printname VARCHAR(255)
);
CREATE TABLE sm_strategyprintlisttouser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
printid BIGINT,
userid BIGINT,
deptcode VARCHAR(255),
type BIGINT
);
CREATE TABLE sm_strategyprintvlist (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
printname VARCHAR(255)
);
CREATE TABLE sm_strategyprintvlisttouser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
printid BIGINT,
userid BIGINT,
deptcode VARCHAR(255),
type BIGINT
);
CREATE TABLE sm_strategymail (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
port INT NOT NULL DEFAULT 0,
allowsetupmailserver BIT(1) NOT NULL DEFAULT b'0',
mailserver VARCHAR(255),
personmail VARCHAR(255),
userid BIGINT,
deptcode VARCHAR(255),
type BIGINT
);
CREATE TABLE sm_strategymailprocesslist (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
mailname VARCHAR(255)
);
CREATE TABLE sm_strategymailprocesslisttouser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
mailid BIGINT,
userid BIGINT,
deptcode VARCHAR(255),
type BIGINT
);
CREATE TABLE sm_strategymailsendlist (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
mailname VARCHAR(255)
);
CREATE TABLE sm_strategymailsendlisttouser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
mailid BIGINT,
userid BIGINT,
deptcode VARCHAR(255),
type BIGINT
);
CREATE TABLE sm_strategymailsufflist (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
mailname VARCHAR(255)
);
CREATE TABLE sm_strategymailsufflisttouser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
mailid BIGINT,
userid BIGINT,
deptcode VARCHAR(255),
type BIGINT
);
CREATE TABLE sm_strategymailreceivelist (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
mailname VARCHAR(255),
username VARCHAR(255)
);
CREATE TABLE sm_strategymailreceivelisttouser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
mailid BIGINT,
userid BIGINT,
deptcode VARCHAR(255),
type BIGINT
);

-- Approval flows and applications
CREATE TABLE sm_flow (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255),
applydecrypt BIT(1) NOT NULL DEFAULT b'0'
);
CREATE TABLE sm_node (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
name VARCHAR(255),
indexs BIGINT NOT NULL DEFAULT 0,
ruletype INT NOT NULL DEFAULT 0,
number VARCHAR(255),
chose BIT(1) NOT NULL DEFAULT b'0',
termapproval BIT(1) NOT NULL DEFAULT b'0',
approvaldecrypt BIT(1) NOT NULL DEFAULT b'0',
flowid BIGINT NOT NULL DEFAULT 0
);
CREATE TABLE sm_nodeuser (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
nodeid BIGINT NOT NULL DEFAULT 0,
userid BIGINT NOT NULL DEFAULT 0
);
CREATE TABLE log_apply (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
time DATETIME,
applyid VARCHAR(255),
status INT,
userid VARCHAR(255),
type INT,
reason VARCHAR(255),
approval_approvalname VARCHAR(255),
approval_approvalid VARCHAR(255),
curnode INT NOT NULL DEFAULT 0,
totalnode INT NOT NULL DEFAULT 0,
valid BIT(1) NOT NULL DEFAULT b'0',
applydecrypt BIT(1) NOT NULL DEFAULT b'0'
);
CREATE TABLE log_apply_node (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
applyid BIGINT NOT NULL DEFAULT 0,
nodename VARCHAR(255),
nodeid VARCHAR(255),
nodeno INT NOT NULL DEFAULT 0,
usernum INT NOT NULL DEFAULT 0,
selectuser BIT(1) NOT NULL DEFAULT b'0',
isselectuser BIT(1) NOT NULL DEFAULT b'0',
rules INT NOT NULL DEFAULT 0,
termapproval BIT(1) NOT NULL DEFAULT b'0',
approvaldecrypt BIT(1) NOT NULL DEFAULT b'0'
);
CREATE TABLE log_apply_node_user (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
nodeid BIGINT NOT NULL DEFAULT 0,
username VARCHAR(255),
userid VARCHAR(255),
status INT,
approvaltime DATETIME,
approvalreason VARCHAR(255),
isselectuser BIT(1) NOT NULL DEFAULT b'0',
termapproval BIT(1) NOT NULL DEFAULT b'0'
);
CREATE TABLE log_apply_files (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
applyid BIGINT NOT NULL DEFAULT 0,
ownuserid VARCHAR(255),
modifyid VARCHAR(255),
filepath VARCHAR(255),
dense INT NOT NULL DEFAULT 0,
doctype INT NOT NULL DEFAULT 0,
hash VARCHAR(255),
docid VARCHAR(255),
filesize INT NOT NULL DEFAULT 0,
modifytime DATETIME
);
CREATE TABLE log_apply_outward (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
applyid BIGINT NOT NULL DEFAULT 0,
print INT NOT NULL DEFAULT 0,
onlyread INT NOT NULL DEFAULT 0,
usecount INT NOT NULL DEFAULT 0,
useminute INT NOT NULL DEFAULT 0,
displayperm BIT(1) NOT NULL DEFAULT b'0',
validdateb DATETIME,
validdatee DATETIME,
internettime INT NOT NULL DEFAULT 0,
keytype INT NOT NULL DEFAULT 0
);
CREATE TABLE log_apply_outward_odmauth (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
outwardid BIGINT NOT NULL DEFAULT 0,
authtype INT NOT NULL DEFAULT 0,
psd VARCHAR(255)
);
CREATE TABLE log_apply_outward_odmauth_desc (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
outwardodmauthid BIGINT NOT NULL DEFAULT 0,
descr VARCHAR(255)
);
CREATE TABLE log_apply_offline (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
applyid BIGINT NOT NULL DEFAULT 0,
offlinepermiss_enown BIT(1) NOT NULL DEFAULT b'0',
offlinepermiss_enshare BIT(1) NOT NULL DEFAULT b'0',
offlinepermiss_enauth BIT(1) NOT NULL DEFAULT b'0',
offlinetime INT NOT NULL DEFAULT 0,
date_begin DATETIME,
date_end DATETIME,
time_begin BIGINT NOT NULL DEFAULT 0,
time_end BIGINT NOT NULL DEFAULT 0
);

-- Logs sent by the endpoint agents
CREATE TABLE log_document (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
time DATETIME,
machineID VARCHAR(255),
userid VARCHAR(255),
ownuserid VARCHAR(255),
modifyid VARCHAR(255),
filepath VARCHAR(255),
dense INT NOT NULL DEFAULT 0,
doctype INT NOT NULL DEFAULT 0,
windowsuser VARCHAR(255),
status INT NOT NULL DEFAULT 0,
descr VARCHAR(255),
oper INT NOT NULL DEFAULT 0,
procpath VARCHAR(255),
renamepath VARCHAR(255),
docid VARCHAR(255)
);
CREATE INDEX index_log_document_time ON log_document (time);
CREATE TABLE log_authorizea (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
time DATETIME,
machineID VARCHAR(255),
authid VARCHAR(255),
ownuserid VARCHAR(255),
modifyid VARCHAR(255),
filepath VARCHAR(255),
dense INT NOT NULL DEFAULT 0,
doctype INT NOT NULL DEFAULT 0,
windowsuser VARCHAR(255),
isupload BIT(1) NOT NULL DEFAULT b'0',
docperm_perm VARCHAR(255),
docperm_opencount INT NOT NULL DEFAULT 0,
docperm_printcount INT NOT NULL DEFAULT 0,
docperm_printcopies INT NOT NULL DEFAULT 0,
docperm_validdateb DATETIME,
docperm_validdatee DATETIME,
docperm_validtimeb BIGINT NOT NULL DEFAULT 0,
docperm_validtimee BIGINT NOT NULL DEFAULT 0,
docperm_dense INT NOT NULL DEFAULT 0,
docid VARCHAR(255),
filesize BIGINT NOT NULL DEFAULT 0,
modifytime DATETIME
);
CREATE TABLE log_authorizea_authar (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
authorizeaid BIGINT NOT NULL DEFAULT 0,
code VARCHAR(255),
type INT
);
CREATE TABLE log_run (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
time DATETIME,
machineID VARCHAR(255),
descr VARCHAR(255),
type INT,
level INT
);
CREATE TABLE log_print (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
time DATETIME,
machineID VARCHAR(255),
documentname VARCHAR(255),
printername VARCHAR(255),
machinename VARCHAR(255),
username VARCHAR(255),
status INT NOT NULL DEFAULT 0,
totalpages INT NOT NULL DEFAULT 0,
pagesprinted INT NOT NULL DEFAULT 0,
filesize INT NOT NULL DEFAULT 0,
sharename VARCHAR(255),
portname VARCHAR(255),
windowsuser VARCHAR(255)
);
CREATE TABLE log_documail (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
time DATETIME,
machineID VARCHAR(255),
userid VARCHAR(255),
ownuserid VARCHAR(255),
modifyid VARCHAR(255),
filepath VARCHAR(255),
dense INT NOT NULL DEFAULT 0,
doctype INT NOT NULL DEFAULT 0,
windowsuser VARCHAR(255),
mode INT NOT NULL DEFAULT 0
);
CREATE TABLE log_destory (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
time DATETIME,
machineID VARCHAR(255),
userid VARCHAR(255),
ownuserid VARCHAR(255),
modifyid VARCHAR(255),
filepath VARCHAR(255),
dense INT NOT NULL DEFAULT 0,
doctype INT NOT NULL DEFAULT 0,
windowsuser VARCHAR(255),
status INT NOT NULL DEFAULT 0
);
CREATE TABLE log_remoteback (
id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
time DATETIME,
machineID VARCHAR(255),
ownuserid VARCHAR(255),
modifyid VARCHAR(255),
filepath VARCHAR(255),
dense INT NOT NULL DEFAULT 0,
windowsuser VARCHAR(255)
);

-- Views read through Hibernate (EntityUserComputer, EntityUserByDept); writes go to sm_user.
-- usercomputer: one row per computer bound to a user (uid = user id, cid = computer id).
CREATE VIEW usercomputer AS SELECT u.id AS uid, u.username, u.password, u.userdesc, u.email,
c.bindstatus, u.miji, CAST(u.roleid AS CHAR) AS roleid, u.deptid, d.code AS deptcode, c.id AS cid, c.jxjbh, c.zjzxzj,
c.jxjm, c.ip, c.mac, c.bqbh, c.syr, c.jqlx, c.syxs, c.xlh, c.jqpp, c.czxt, c.cpu, c.nc,
c.policyid, u.flowid, u.id AS userid, c.installtype,
c.status FROM sm_computer c JOIN sm_user u ON (c.userid = u.id) LEFT JOIN sm_department d ON (u.deptid = d.id);
-- userbydept: every user with the code of its department.
CREATE VIEW userbydept AS SELECT u.*,
d.code AS deptcode FROM sm_user u LEFT JOIN sm_department d ON (u.deptid = d.id);
