create table if not exists t_bas_hottips (
	fid bigint primary key,
	fformid varchar(100),
	fkey varchar(100),
	fformtype varchar(10),
	ftipsdata varchar(4000),
	fversion varchar(50),
	fsynctime datetime,
	faudittime datetime,
	fbizcloud varchar(100),
	fbizapp varchar(100)
);
create table if not exists t_bas_hottips_syncinfo (
	fid bigint primary key,
	fsynctime datetime
);
create table if not exists t_bas_industryversion (
	fproductnumber varchar(100),
	fversion varchar(50),
	fmodetype int default 0
);
create table if not exists t_bas_dbversion (
	fversion varchar(50)
);
