create table if not exists t_test_permorg (
	fid bigint primary key,
	fnumber varchar(50)
);
create table if not exists t_test_permbill (
	fid bigint primary key,
	fbillno varchar(50),
	forgid bigint,
	famount decimal(19, 2)
);
create table if not exists t_test_permbillentry (
	fentryid bigint primary key,
	fid bigint not null,
	fseq int default 0,
	fqty int
);
create table if not exists t_test_permbillsubentry (
	fdetailid bigint primary key,
	fentryid bigint not null,
	fseq int default 0,
	fsubqty int
);
