create table if not exists t_perm_permitem (
	fid varchar(36) primary key,
	fnumber varchar(50),
	fname varchar(100)
);
merge into t_perm_permitem (fid, fnumber, fname) key (fid) values ('47156aff000000ac', 'new', '新增');
merge into t_perm_permitem (fid, fnumber, fname) key (fid) values ('4715a0df000000ac', 'modify', '修改');
create table if not exists t_perm_userperm (
	fid bigint primary key,
	fuserid bigint not null,
	fdimtype varchar(20) not null,
	fdimid bigint not null,
	fappid varchar(36),
	fentitytypeid varchar(100) not null,
	fpermitemid varchar(36) not null
);
create table if not exists t_perm_datarule (
	fid bigint primary key,
	fuserid bigint not null,
	fentitytypeid varchar(100) not null,
	fpermitemid varchar(36) not null,
	frule varchar(2000)
);
create table if not exists t_perm_olddataruleenable (
	fid bigint primary key,
	fenable_olddatarule boolean
);
merge into t_perm_olddataruleenable (fid, fenable_olddatarule) key (fid) values (1, false);
