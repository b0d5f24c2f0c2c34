create table if not exists t_bas_userfavorite (
	fid bigint primary key,
	fuserid bigint not null,
	fbindingnum varchar(100) not null,
	fdataid varchar(100),
	fstatus int default 0
);
create table if not exists t_bas_opbizruleset (
	fid bigint primary key,
	fobjecttype varchar(100),
	fopbizrule varchar(100)
);
create table if not exists t_bas_opbizrulesetentry (
	fentryid bigint primary key,
	fid bigint not null,
	fseq int default 0,
	foperationkey varchar(100)
);
create table if not exists t_bas_usersetting (
	fuserid bigint not null,
	fkey varchar(200) not null,
	fvalue clob,
	primary key (fuserid, fkey)
);
