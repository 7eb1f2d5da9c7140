create table if not exists users (id identity, username varchar, password varchar);
create table if not exists user_roles (username varchar, role_name varchar);
create table if not exists roles_permissions (role_name varchar, permission varchar);
