create table if not exists t_bas_userfavorite (
	fid bigint primary key,
	fuserid bigint not null,
	fbindingnum varchar(100) not null,
	fdataid varchar(100),
	fstatus int default 0
);
