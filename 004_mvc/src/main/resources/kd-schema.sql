create table t_perm_fieldctrl (fuserid bigint, fappid varchar(50), fentitynum varchar(100), ffieldkey varchar(100));
create table t_bd_currency (fid bigint primary key, fname varchar(50));
